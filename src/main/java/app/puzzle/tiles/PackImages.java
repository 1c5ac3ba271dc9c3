/*
 * Maps a pack id to its two storage places and turns image bytes from either of them into texture
 * atlases. All folder names come from packDir, so listing, creating, deleting and reading agree on
 * the two-digit form. loadFullImage names the atlas after the asset path even when the bytes come
 * from the downloaded file, so both sources are cached under one name.
 */
package app.puzzle.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.billing.AppState;
import app.engine.Utils;
import graphics.atlas.AtlasManager;

/**
 * Full-size pack images: the ones shipped in assets under Content/images/full/NN/ and the ones
 * downloaded into files/my_images/NN/, where NN is the pack id in two digits.
 */
public class PackImages {

	/** The folder of downloaded images of one pack, files/my_images/NN. */
	public static File packDir(int packId) {
		// %02d pads the id to two digits: pack 7 gives my_images/07, and pack 123 gives 123.
		return new File(new File(AppState.context.getFilesDir(), "my_images"), String.format("%02d", Integer.valueOf(packId)));
	}

	/**
	 * Lists the downloaded images of a pack as rows of {file name, Long size in bytes}. Returns
	 * null when the pack has no folder, and an empty table when the folder is empty.
	 */
	public static Object[][] listDownloaded(int packId) {
		File[] files = packDir(packId).listFiles();
		// listFiles gives null when the folder does not exist or cannot be listed.
		if (files == null) return null;
		Object[][] rows = new Object[files.length][];
		for (int i = 0; i < files.length; i++) {
			rows[i] = new Object[] { files[i].getName(), Long.valueOf(files[i].length()) };
		}
		return rows;
	}

	/** Deletes the given file, or the folder with everything under it. */
	public static void deleteTree(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			// Children are deleted first, because File.delete fails on a non-empty folder. A plain
			// file has no children and is deleted directly.
			for (File file : files) deleteTree(file);
		}
		dir.delete();
	}

	/**
	 * Creates the folder of every pack under files/my_images, so a download can be written into
	 * its pack folder.
	 */
	public static void makePackDirs() {
		for (TileCache.Pack pack : TileCache.packs) {
			// mkdirs also creates my_images itself on the first call, and does nothing when the
			// folder already exists.
			if (pack != null) packDir(pack.packId).mkdirs();
		}
	}

	/**
	 * Loads the full image of a pack into an atlas (frame 0 = the whole image) and returns the
	 * atlas id. An asset of at least 1024 bytes is used first, otherwise the downloaded file, as
	 * the pack download checks them. An image already loaded returns its atlas.
	 */
	public static int loadFullImage(int packId, String key) {
		String name = "Content/images/full/" + String.format("%02d", Integer.valueOf(packId)) + "/" + key;
		int atlas = AtlasManager.findAtlas(name);
		// -1 means the image is not loaded yet.
		if (atlas != -1) return atlas;
		byte[] buf = Utils.loadAssetBytes(name, 0);
		// An asset shorter than 1024 bytes counts as absent, and the downloaded copy is read
		// instead.
		if (buf == null || buf.length < 1024) {
			File file = new File(packDir(packId), key);
			buf = new byte[(int) file.length()];
			try {
				FileInputStream stream = new FileInputStream(file);
				int t = 0;
				// read may return fewer bytes than asked for, so it loops until the buffer is full
				// or the stream ends.
				while (t < buf.length) {
					int r = stream.read(buf, t, buf.length - t);
					if (r < 0) break;
					t += r;
				}
				stream.close();
			} catch (IOException e) {
				return -1;
			}
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
		atlas = AtlasManager.createFromBitmap(name, bitmap, false, true);
		// The bitmap is recycled here, unless createFromBitmap has already done so.
		if (!bitmap.isRecycled()) bitmap.recycle();
		return atlas;
	}
}
