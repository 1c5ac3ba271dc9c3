/*
 * Holds a screen's menu items and carries out what each of them does when chosen. addItem
 * registers items by action code and ignores repeats. It also fills in the group's default parent
 * and style, and calls updateFirstItem to keep empty and firstItem in step with the list.
 * handleAction casts the host to the running PuzzleGame and switches on the item's action code;
 * most branches act only for particular state values. Many branches push a new MenuBuilder onto
 * the game's dialog stack, and its own action code is handled here again when answered, as in 100
 * to 101 to 102, 500 to 505, or 9 to 501. Sound 6 plays at the end unless a branch clears
 * playClick or returns early.
 */
package game.menu.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.puzzle.tiles.PackImages;

import app.engine.BaseActivity;
import app.audio.MusicManager;
import app.audio.SoundManager;
import app.font.FontStore;
import graphics.atlas.Sprite;
import app.util.Log2;
import app.engine.clock.Clock;
import app.engine.core.net.Notifier;
import app.game.PuzzleBoard;
import app.game.PuzzleGame;
import app.billing.AppState;
import app.billing.BillingManager;
import app.billing.BuyFlowTask;
import app.billing.AppConfig;
import app.billing.GuiIds;
import app.billing.StatsReporter;
import app.puzzle.tiles.TileCache;
import app.puzzle.tiles.Piece;
import app.puzzle.tiles.BoardView;
import app.menu.BankPanel;
import app.menu.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.teldebex.gamelib.GLView;

public class MenuGroup {
    /**
     * Must be a PuzzleGame: handleAction casts it without a check, so any other Host fails with a
     * ClassCastException on the first action.
     */
    public final Host host;
    public final MenuParent defaultParent;
    public final MenuItem.Style defaultStyle;
    public final Sprite backdrop;
    public final ArrayList<MenuItem> items;
    public final ArrayList<Integer> itemIds;
    /**
     * updateFirstItem keeps this equal to items.isEmpty(); adding to the public items list
     * directly bypasses it and leaves empty and firstItem stale.
     */
    public boolean empty;
    public MenuItem firstItem;

    /**
     * The backdrop sprite spans the whole screen. items and itemIds grow together, so index n in one
     * list matches index n in the other.
     */
    public MenuGroup(Host host, MenuParent defaultParent, MenuItem.Style defaultStyle) {
        this.backdrop = new Sprite(0.0f, 0.0f);
        this.backdrop.fill(GLView.screenWidth, GLView.screenHeight, Integer.MIN_VALUE);
        this.host = host;
        this.defaultParent = defaultParent;
        this.defaultStyle = defaultStyle;
        this.items = new ArrayList<MenuItem>();
        this.itemIds = new ArrayList<Integer>();
        empty = true;
        firstItem = null;
    }

    /**
     * The assignment's value serves as the condition, so empty and firstItem change together: null
     * when there are no items, else the item added first.
     */
    public final void updateFirstItem() {
        firstItem = (empty = this.items.isEmpty()) ? null : this.items.get(0);
    }

    public void addItem(MenuItem item) {
        int id = item.actionCode;
        // An item whose actionCode is already registered is dropped silently, so codes act as
        // unique keys and the first item with a given code wins.
        if (this.itemIds.indexOf(id) != -1)
            return;
        // Only a missing parent is filled in; an item that already has one keeps it, and a null
        // defaultParent leaves parent null.
        if (defaultParent != null && item.parent == null) {
            item.parent = defaultParent;
        }
        // Style.equals compares colour values, so any item still on a style equal to
        // MenuItem.defaultStyle takes the group's style, even one built separately with the same
        // colours.
        if (item.style.equals(MenuItem.defaultStyle)) {
            item.style = this.defaultStyle;
        }
        this.items.add(item);
        itemIds.add(id);
        // Called after both appends, so firstItem changes only when the first item is successfully
        // added.
        updateFirstItem();
    }

    /**
     * Returns true on every path except the sound and music toggles of settings rows 3 and 4,
     * which return false after playing their own sound. Each case reads state in its own way, and
     * for 505 it is rewritten before falling into 500.
     */
    public boolean handleAction(MenuItem item, int state) {
        PuzzleGame game = (PuzzleGame) host;
        int id = item.actionCode;
        // the click sound is played at the end unless the action plays its own
        boolean playClick = true;
        switch (id) {
            case 115: {
                if (state == 1) {
                    // item.data must be a String; it is saved through the activity's links object
                    // before the app exits with true. Other states do nothing here.
                    BaseActivity.instance.links.save((String) item.data);
                    GLView.exitApp(true);
                }
                break;
            }
            case 117: {
                // a language row of the chooser asks for the restart
                if (state >= 3)
                    game.dialogStack.addItem(BaseActivity.instance.links.confirm(state - 3));
                break;
            }
            case 206: {
                if (state == 1) {
                    // State 1 leaves the board, and any other state makes the check button pulse.
                    game.levelScene.leaveLevel(false);
                } else {
                    game.levelScene.checkButton.setAnimating(true);
                }
                break;
            }
            case 400: {
                if (state == 1) {
                    // The parameters carry the install id, package name and version code, plus the
                    // global, real and game clocks, each cut from milliseconds to whole seconds
                    // (125999 ms gives 125).
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("instId", StatsReporter.installId);
                    headers.put("pkgNam", StatsReporter.packageName);
                    headers.put("pkgVrsC", "" + StatsReporter.versionCode);
                    headers.put("globSec", "" + Clock.globalTime / 1000L);
                    headers.put("tRlSec", "" + Clock.realMillis / 1000L);
                    headers.put("tGmSec", "" + Clock.gameMillis / 1000L);

                    String s = StatsReporter.buildQuery(headers);
                    // The encoded query goes to Notifier with StatsReporter.instance and code 3
                    // before the view intent is built.
                    Notifier.send(StatsReporter.instance, 3, "https://updates.example/multi_pzls/newvers.php", false, s);

                    // the link prefix is assembled in reverse and flipped afterwards
                    StringBuilder b1 = new StringBuilder();
                    // Ten two-character pieces are appended in loop order. Reversing the whole
                    // text afterwards also swaps the two characters inside each piece.
                    for (int u = 0; u < 10; ++u) {
                        switch (u) {
                            case 0:
                                b1.append("=d");
                                break;
                            case 1:
                                b1.append("i?");
                                break;
                            case 2:
                                b1.append("sl");
                                break;
                            case 3:
                                b1.append("ia");
                                break;
                            case 4:
                                b1.append("te");
                                break;
                            case 5:
                                b1.append("d/");
                                break;
                            case 6:
                                b1.append("/:");
                                break;
                            case 7:
                                b1.append("te");
                                break;
                            case 8:
                                b1.append("kr");
                                break;
                            case 9:
                                b1.append("am");
                                break;
                        }
                    }
                    b1.reverse();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Context context = BaseActivity.instance;
                    // The reversed prefix is joined to StatsReporter.storedPackageName and opened
                    // with ACTION_VIEW from the current activity.
                    intent.setData(Uri.parse(b1.toString() + StatsReporter.storedPackageName));
                    context.startActivity(intent);
                }
                break;
            }
            case 100: {
                PuzzleBoard board = game.levelScene;
                // item.data must be the pane (BoardView) this item belongs to. When the other pane
                // passes check, pieces from both trays and the table are gathered so the level
                // store can pick out the new ones. The resulting list rides on the success dialog
                // as its data and comes back as action 101.
                BoardView group = (BoardView) item.data;
                BoardView first = board.leftPane;
                // checks the group other than the one this item belongs to
                if ((group == first ? board.rightPane : first).resolveAll(false)) {
                    ArrayList<Piece> pieces = new ArrayList<Piece>();
                    pieces.addAll(board.bankRack.pieces);
                    pieces.addAll(board.bottomRack.pieces);
                    pieces.addAll(board.hintBar.tiles);
                    // filterUnseen gets the board's pack and the combined list; whether its result
                    // is empty decides which branch action 101 takes.
                    ArrayList<Piece> newPieces = TileCache.filterUnseen(board.pack, pieces);
                    MusicManager.play(1);
                    SoundManager.playSound(8);
                    board.highlightBank(false, 11);
                    board.switchButton.setPressed(false);
                    board.checkButton.setAnimating(false);
                    MenuBuilder dialog = new MenuBuilder(101);
                    dialog.setText(GuiIds.dlgPuzzlesCompleteBothTitle, 12.0F, -224);
                    dialog.addSeparator(2, -8355712);
                    dialog.setText(GuiIds.dlgPuzzlesCompleteBothMsg, 7.0F, -14614752);
                    dialog.setFont(FontStore.ok);
                    dialog.style = AppConfig.buttonStyleWarning;
                    dialog.data = newPieces;
                    dialog.view = new Transition(GLView.screenWidth);
                    board.host.dialogStack.addItem(dialog);
                } else {
                    // When the other pane does not resolve, play continues and the check button
                    // stops pulsing, with no dialog.
                    board.continuePlay();
                    board.checkButton.setAnimating(false);
                }
                break;
            }
            case 101: {
                // Both racks are reset and the hint bar is marked dirty before the list is read,
                // so this happens whether or not any new pieces came back.
                game.levelScene.bankRack.reset();
                game.levelScene.bottomRack.reset();
                game.levelScene.hintBar.dirty = true;
                // item.data must be the ArrayList stored by action 100; a null here throws on
                // size().
                ArrayList newPieces = (ArrayList) item.data;
                if (newPieces.size() == 0) {
                    PuzzleBoard board = game.levelScene;
                    SoundManager.playSound(0);
                    // An empty list goes straight to the same level end as action 102: nextState
                    // 6, then finishLevel(true).
                    board.nextState = 6;
                    board.host.finishLevel(true);
                } else {
                    MenuBuilder dialog = new MenuBuilder(102);
                    BankPanel pieceList = new BankPanel(dialog, newPieces);
                    SoundManager.playSound(19);
                    dialog.setText(GuiIds.dlgPartsAddedToBankMsg, 8.0F, -12517568);
                    dialog.widgets.add(pieceList);
                    dialog.setFont(FontStore.ok);
                    dialog.style = AppConfig.buttonStyleNormal;
                    game.dialogStack.addItem(dialog);
                    // Sound 19 replaces the trailing click for the bank dialog.
                    playClick = false;
                }
                break;
            }
            case 102: {
                PuzzleBoard board = game.levelScene;
                SoundManager.playSound(0);
                board.nextState = 6;
                board.host.finishLevel(true);
                break;
            }
            case 103: {
                // State 1 leaves with true and state 2 with false; any other state does nothing
                // but the click.
                if (state == 1) {
                    game.levelScene.leaveLevel(true);
                } else if (state == 2) {
                    game.levelScene.leaveLevel(false);
                }
                break;
            }
            case 104: {
                if (state == 1) {
                    game.board.onBack();
                }
                break;
            }
            case 110: {
                if (state == 1) {
                    // item.data must hold an Integer reason (a null fails on unboxing); the reason
                    // is passed on to whichever dialog is built.
                    int reason = (Integer) item.data;
                    Log2.debug("IAP", "MyGame: Offer: reason= " + reason);
                    BillingManager billing = game.rateManager;
                    MenuBuilder dialog;
                    // The purchase dialog needs loaded product details and is built after
                    // TileCache.checkOwned. Otherwise dialog 112 is shown, and its own handler
                    // repeats this same check.
                    if (billing.skuDetailsLoaded) {
                        TileCache.checkOwned(billing);
                        dialog = game.buildPurchaseDialog(reason);
                    } else {
                        dialog = game.buildMessageDialog(112, reason);
                    }
                    game.dialogStack.addItem(dialog);
                }
                break;
            }
            case 111: {
                if (state == 1) {
                    // the first product that is not for sale decides the outcome
                    int goodState = 0;
                    // Stops at the first product with a nonzero state, so goodState keeps that
                    // value. If every state is zero, or there are no products, it stays 0 and the
                    // purchase goes ahead.
                    for (String skuId : game.rateManager.skuStates.keySet()) {
                        BillingManager.SkuState sku = game.rateManager.getSkuState(skuId);
                        goodState = sku.state;
                        if (goodState != 0) {
                            Log2.debug("iap", "Push Dlg Buy: Not For SALE!!!: sSKUId= " + sku.sku
                                    + "; goodState= " + goodState);
                            break;
                        }
                    }
                    if (goodState == 0) {
                        SoundManager.playSound(18);
                        // item.data must be the SkuState of the chosen product; its id starts a
                        // BuyFlowTask posted to the billing activity's UI thread.
                        String productId = ((BillingManager.SkuState) item.data).skuDetails.a();
                        BillingManager billing = game.rateManager;
                        billing.activity.runOnUiThread(new BuyFlowTask(billing, productId));
                        playClick = false;
                    } else if (goodState == 1) {
                        SoundManager.playSound(1);
                        playClick = false;
                    } else if (goodState == 2) {
                        SoundManager.playSound(23);
                        MenuBuilder dialog = new MenuBuilder(114);
                        dialog.setTitleStyled(GuiIds.dlgPurchasePendingTitle, -256, 2, -8355712);
                        dialog.setText(GuiIds.dlgPurchasePendingMsg1, 4.0F, -1);
                        dialog.setText(GuiIds.dlgPurchasePendingMsg2, 4.0F, -4144960);
                        dialog.setFont(FontStore.ok);
                        dialog.style = AppConfig.buttonStyleAccent;
                        game.dialogStack.addItem(dialog);
                        playClick = false;
                    }
                }
                break;
            }
            case 112:
            case 113: {
                if (state == 1) {
                    int reason = (Integer) item.data;
                    BillingManager billing = game.rateManager;
                    MenuBuilder dialog;
                    if (billing.skuDetailsLoaded) {
                        TileCache.checkOwned(billing);
                        dialog = game.buildPurchaseDialog(reason);
                    } else {
                        Log2.info("IAP", "MyGame: Proc not ready");
                        // alternates between ids 112 and 113
                        dialog = game.buildMessageDialog(id == 112 ? 113 : 112, reason);
                    }
                    game.dialogStack.addItem(dialog);
                }
                break;
            }
            case 300: {
                // State 2 exits with false, unlike action 115, which exits with true.
                if (state == 2)
                    GLView.exitApp(false);
                break;
            }
            case 301:
            case 302:
            case 303: {
                if (state == 1) {
                    // The waiting label is shown before the request. Notifier gets the game as its
                    // first argument, with code 1.
                    game.loadingLabel.setText(GuiIds.msgWaitForConnect, -1);
                    game.loadingLabel.visible = true;
                    Notifier.send(game, 1, "https://play.google.com", true, null);
                }
                break;
            }
            case 304: {
                if (state == 1) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
                    // Opens the store page from the current activity through an ACTION_VIEW
                    // intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    BaseActivity activity = BaseActivity.instance;
                    activity.startActivity(intent);
                }
                break;
            }
            case 505:
                // yes on the reset confirm runs the reset of settings row 8
                state = state == 1 ? 8 : 0;
            // 505 falls into this block with state already mapped. Any answer other than 1 becomes
            // 0 and lands on the default branch, which only plays the click.
            case 500: {
                // Every item reaching here must be a MenuBuilder, and getItem(state) looks up the
                // row by the same number that picked the branch.
                MenuBuilder builder = (MenuBuilder) item;
                switch (state) {
                    case 3: {
                        // Flips the sound flag, stores it under snd and loads sounds when it turns
                        // on. The row is then set with the old value and sound 6 is played
                        // directly; returning false skips the trailing click.
                        boolean wasEnabled = SoundManager.soundEnabled;
                        boolean enabled = !wasEnabled;
                        if (wasEnabled != enabled) {
                            SoundManager.soundEnabled = enabled;
                            GLView.prefsEditor.putBoolean("snd", enabled).commit();
                            if (SoundManager.soundEnabled)
                                SoundManager.loadSounds();
                        }
                        builder.getItem(state).setToggled(wasEnabled);
                        SoundManager.playSound(6);
                        return false;
                    }
                    case 4: {
                        // Same pattern for music, stored under mus: turning it on resumes, and
                        // turning it off pauses only when a track is current (currentId not -1).
                        boolean wasEnabled = MusicManager.musicEnabled;
                        boolean enable = !wasEnabled;
                        if (wasEnabled != enable) {
                            MusicManager.musicEnabled = enable;
                            GLView.prefsEditor.putBoolean("mus", enable).commit();
                            if (MusicManager.musicEnabled) {
                                MusicManager.resume();
                            } else {
                                int track = MusicManager.currentId;
                                if (track != -1)
                                    MusicManager.pause();
                            }
                        }
                        builder.getItem(state).setToggled(wasEnabled);
                        SoundManager.playSound(6);
                        return false;
                    }
                    case 5: {
                        SoundManager.playSound(2);
                        game.dialogStack.addItem(game.rateDialog);
                        playClick = false;
                        break;
                    }
                    case 6: {
                        AppState.context.links.open(game.activity);
                        break;
                    }
                    case 7: {
                        // as from dialog 110: the offer once billing is ready, else the wait dialog
                        item = game.rateManager.skuDetailsLoaded ? game.buildPurchaseDialog(0) : game.buildMessageDialog(112, 0);
                        // Reassigning item changes only the local reference, not the caller's
                        // item.
                        game.dialogStack.addItem(item);
                        break;
                    }
                    case 8: {
                        // With 500 the reset is only asked for, through confirm dialog 505. A yes
                        // there arrives here as 505 with state 8 and skips this block.
                        if (id == 500) {
                            MenuBuilder confirm = new MenuBuilder(505);
                            confirm.setTitle(GuiIds.dlgResetConfirm, -1);
                            confirm.setFont(FontStore.yes);
                            confirm.setSubFont(FontStore.no);
                            confirm.style = AppConfig.buttonStyleAccent;
                            game.dialogStack.addItem(confirm);
                            break;
                        }
                        // Clears the shared preferences and the pending ids and shapes. Then, for
                        // each pack, it clears the progress and bank stores, the bank slots and
                        // both placed lists of every level.
                        TileCache.prefsEditor.clear().commit();
                        // the hint credits start again full, as on a first run
                        TileCache.credits = TileCache.sizes[TileCache.ready];
                        TileCache.startTime = 0L;
                        TileCache.pendingIds.clear();
                        TileCache.pendingShapes.clear();
                        int lenPck = TileCache.packs.length;
                        for (int k = 0; k < lenPck; ++k) {
                            TileCache.Pack pack = TileCache.packs[k];
                            int lenLvl = pack.levels.length;
                            pack.progressEditor.clear().commit();
                            pack.bankEditor.clear().commit();
                            pack.bankSlots.clear();
                            for (int f = 0; f < lenLvl; ++f) {
                                TileCache.Level2 lvl = pack.levels[f];
                                lvl.placed.clear();
                                lvl.altPlaced.clear();
                            }
                        }

                        // Runs after all stores are cleared so the pack list shows locks for the
                        // reset progress.
                        game.packList.refreshItemLocks();

                        break;
                    }
                    case 9: {
                        // Over every pack with downloaded files, counts the packs and files and
                        // sums the size at index 1 of each entry; packs whose list is null or
                        // empty add nothing.
                        long totalSize = 0L;
                        int lenQustAry = TileCache.packs.length;
                        int packCount = 0;
                        int fileCount = 0;
                        for (int i = 0; i < lenQustAry; ++i) {
                            Object[][] questData = PackImages.listDownloaded(i);
                            if (questData == null || questData.length == 0) {
                                continue;
                            }
                            ++packCount;
                            int quesLnght = questData.length;
                            fileCount += quesLnght;
                            for (int k = 0; k < quesLnght; ++k) {
                                // Each entry's index 1 must be a non-null Long, or unboxing fails.
                                totalSize += (Long) questData[k][1];
                            }
                        }
                        double totalBytes = totalSize;
                        SoundManager.playSound(23);
                        // Dialog 501 asks for confirmation; its yes (state 1) is handled by case
                        // 501 below.
                        MenuBuilder diag = new MenuBuilder(501);
                        diag.setText(GuiIds.dlgRemoveCacheTitle, 6.0F, -57312);
                        diag.setText(GuiIds.dlgRemoveCacheMsg1 + " " + packCount, 4.0F, -1);
                        diag.setText(GuiIds.dlgRemoveCacheMsg2 + " " + fileCount, 4.0F, -256);
                        // Bytes become megabytes with two decimals in the default locale, for
                        // example 1572864 / 1048576 = 1.50.
                        diag.setText(GuiIds.dlgRemoveCacheMsg3 + " " + String.format("%.2f", totalBytes / 1048576.0), 4.0F,
                                -65281);
                        diag.setFont(FontStore.yes);
                        diag.setSubFont(FontStore.no);
                        diag.style = AppConfig.buttonStyleAccent;
                        game.dialogStack.addItem(diag);
                        playClick = false;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 501: {
                if (state == 1) {
                    SoundManager.playSound(1);
                    // Passes the my_images directory under the app files dir to
                    // PackImages.deleteTree and plays its own sound.
                    File appDir = AppState.context.getFilesDir();
                    File imagesDir = new File(appDir, "my_images");
                    PackImages.deleteTree(imagesDir);
                    playClick = false;
                }
                break;
            }
            case 502:
            case 503: {
                if (state == 2) {
                    // Sets game state 8 and starts the pack list before the screen changer opens.
                    game.currentState = 8;
                    game.packList.start();
                    game.screenChanger.open();
                    // the pack list is drawn from this frame on: no board stands behind screen 6
                    game.screenChanger.update(0);
                }
                break;
            }
            default: {
                break;
            }
        }

        // Reached by every branch except the early returns of rows 3 and 4.
        if (playClick) {
            SoundManager.playSound(6);
        }
        return true;
    }


    /**
     * Has no members; handleAction still requires the instance to be a PuzzleGame.
     */
    public interface Host {

    }
}
