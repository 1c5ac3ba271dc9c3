/*
 * Runs a text script against the game under Robolectric. It starts a local GameServer, publishes
 * its address in the mixedpuzzles.server system property and builds a Host. It then reads the
 * script file line by line, turns each line into one Host call and prints the screen and top
 * dialog reached after every line.
 */
package mobi.nullkm.mixedpuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.PuzzleGame;
import game.menu.item.MenuGroup;
import gameserver.GameServer;
import mobi.teldebex.gamelib.GLView;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the game and plays a script of user input (see example/start.txt), one command a line:
 * "frames N", "until SCREEN MAXFRAMES", "tap X Y", "drag X1 Y1 X2 Y2 STEPS", "back"; '#' starts a
 * comment. The file is named by -Dscript; the app's log goes to standard output. The game's servers
 * run as the stand-in in stubs/server, on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGl.class)
public class GameScript {
    @Test
    public void run() throws Exception {
        String file = System.getProperty("script", "example/start.txt");
        GameServer server = GameServer.start();
        // Set before the Host constructor builds the activity, so the property is already there
        // during start-up.
        System.setProperty("mixedpuzzles.server", server.url());
        Host host = new Host();
        for (String line : Files.readAllLines(Paths.get(file))) {
            // Strips a '#' comment, trims and splits on whitespace. A blank or comment-only line
            // gives the single word "", which the first case skips. E.g. "tap 360 640 # ok" gives
            // [tap, 360, 640].
            String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
            float[] a = new float[w.length];
            // Every argument is parsed as a float and index 0 is left at 0. Integer arguments are
            // cast back, so "frames 2.9" runs 2 frames. A missing argument throws
            // ArrayIndexOutOfBoundsException in the switch; a word that is not a number throws
            // NumberFormatException here.
            for (int i = 1; i < w.length; i++) a[i] = Float.parseFloat(w[i]);
            switch (w[0]) {
                case "": break;
                case "frames": host.frames((int) a[1]); break;
                // The boolean from until is dropped; the printed screen shows whether the target
                // was reached.
                case "until": host.until((int) a[1], (int) a[2]); break;
                case "tap": host.tap(a[1], a[2]); break;
                case "drag": host.drag(a[1], a[2], a[3], a[4], (int) a[5]); break;
                case "back": host.back(); break;
                default: throw new IllegalArgumentException("unknown command: " + line);
            }
            // Casts the active screen to PuzzleGame. The first dialog's action code is printed
            // only while the stack is not empty.
            MenuGroup dialogs = ((PuzzleGame) GLView.activeScreen).dialogStack;
            System.out.println("script: " + line.trim() + " -> screen " + host.screen()
                    + (dialogs.empty ? "" : ", dialog " + dialogs.firstItem.actionCode));
        }
        server.stop();
    }
}
