package app.puzzle.tiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;

import app.billing.AppState;
import app.billing.BillingManager;
import app.engine.clock.Clock;
import app.game.PuzzleBoard;


import graphics.atlas.Atlas;
import graphics.atlas.AtlasManager;
import graphics.atlas.Sprite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import mobi.teldebex.gamelib.GLView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TileCache.
 */
public class TileCache {

	/**
	 * The Class Slot.
	 */
	public static class Slot {

		/** The pack index. */
		public final int packIndex;

		/** The level id. */
		public final int levelId;

		/** The part id. */
		public final int partId;

		/** The seen ids. */
		public final ArrayList<Integer> seenIds;

		/**
		 * Instantiates a new slot.
		 * 
		 * @param packIndex
		 *          the pack index
		 * @param levelId
		 *          the level id
		 * @param partId
		 *          the part id
		 */
		public Slot(int packIndex, int levelId, int partId) {
			this.packIndex = packIndex;
			this.levelId = levelId;
			this.partId = partId;
			this.seenIds = new ArrayList<Integer>();
		}

		/**
		 * Mark seen.
		 * 
		 * @param pieceId
		 *          the piece id
		 * @return true, if successful
		 */
		public boolean markSeen(int pieceId) {
			// Returns true only the first time an id is added, so seenIds never holds duplicates
			// and callers can treat true as "not seen before".
			if (!seenIds.contains(pieceId)) {
				seenIds.add(pieceId);
				return true;
			}
			return false;
		}

		/**
		 * Save.
		 * 
		 * @return true, if the slot is empty and was removed
		 */
		public boolean save() {

			Pack pack = packs[packIndex];
			// Key is "pack_level_part", e.g. pack 2, level 5, part 1 gives "2_5_1"; the Pack
			// constructor splits it on "_" back into three integers.
			String key = packIndex + "_" + levelId + "_" + partId;
			StringBuilder text = new StringBuilder();
			int len = seenIds.size();
			// An empty slot removes its key instead of storing an empty string; returning true
			// tells the caller to drop the slot from bankSlots.
			if (len == 0) {
				pack.bankEditor.remove(key);
				return true;
			}
			for (int i = 0; i < len; i++) {
				// Ids are comma-joined, e.g. [3, 7, 12] becomes "3,7,12", which the Pack
				// constructor splits on "," when reading back.
				text.append(seenIds.get(i));
				if (i < (len - 1))
					text.append(",");
			}
			pack.bankEditor.putString(key, text.toString());
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == null)
				return false;
			if (Slot.class != obj.getClass())
				return false;
			final Slot other = (Slot) obj;
			// Matches on levelId and partId only; hashCode uses the same two fields, so the two
			// stay consistent for indexOf and hashing.
			if (this.levelId != other.levelId)
				return false;
			if (this.partId != other.partId)
				return false;
			return true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			int hash = 5;
			hash = 97 * hash + this.levelId;
			hash = 97 * hash + this.partId;
			return hash;
		}
	}

	/** The sizes. */
	public static final int[] sizes = {
			8,
			16
	};

	/** The scales. */
	public static final int[] scales = {
			100,
			50
	};

	/** The credits. */
	public static int credits;

	/** The start time. */
	public static long startTime;

	/** The packs. */
	public static Pack[] packs;

	/** The preferences. */
	public static SharedPreferences prefs;

	/** The editor. */
	public static SharedPreferences.Editor prefsEditor;

/**
 * The Class Level2.
 */
@SuppressWarnings({"hiding", "synthetic-access"})
public static class Level2 {

	/** The pack. */
	public final Pack pack;

	/** The id. */
	public final int id;

	/** The img. */
	public final String imageKey;

	/** The alt img. */
	public final String altImageKey;

	/** The size. */
	public final int size;

	/** The brush. */
	public final int brush;

	/** The alt size. */
	public final int altSize;

	/** The alt brush. */
	public final int altBrush;

	/** The free. */
	public final ArrayList<Integer> freeCells;

	/** The placed. */
	public final ArrayList<Integer> placed;

	/** The alt free. */
	public final ArrayList<Integer> altFreeCells;

	/** The alt placed. */
	public final ArrayList<Integer> altPlaced;

	/** The links. */
	public final PartLink[] links;

	/** The h grid. */
	public final int[][] hGrid, vGrid, altHGrid, altVGrid;

	/**
	 * Instantiates a new level.
	 *
	 * @param pack the pack
	 * @param config the config
	 * @throws JSONException the jSON exception
	 */
	@SuppressWarnings("unchecked")
	public Level2(Pack pack, JSONObject config) throws JSONException {

		this.pack = pack;
		this.id = config.getInt("id");

		JSONObject pz1 = config.getJSONObject("pz1");
		this.size = pz1.getInt("sz");
		this.brush = pz1.getInt("br");
		String imgName = pz1.getString("img");
		// The image name's hash as eight upper-case hex digits, e.g. 255 gives "000000FF";
		// negative hashes print their two's-complement form.
		this.imageKey = String.format("%08X", imgName.hashCode());

		JSONObject pz2 = config.getJSONObject("pz2");
		this.altSize = pz2.getInt("sz");
		this.altBrush = pz2.getInt("br");
		String imgName1 = pz2.getString("img");
		this.altImageKey = String.format("%08X", imgName1.hashCode());

		if (!config.has("xps"))
			this.links = null;
		else {
			JSONArray arr = config.getJSONArray("xps");
			int len = arr.length();
			this.links = new PartLink[len];
			for (int i = 0; i < len; i++) {
				JSONObject item = arr.getJSONObject(i);
				this.links[i] = new PartLink(item);
			}
		}

		// The first index of hGrid runs 0..size and of vGrid 0..size-1, e.g. size 8 gives 9x8 and
		// 8x9 edge tables.
		int[][] hGrid1 = new int[size + 1][size];
		int[][] vGrid1 = new int[size][size + 1];
		// Seeding the shared random from key and size makes the edge layout the same on every run
		// for the same image and size.
		GLView.random.setSeed(imageKey.hashCode() * size);
		fillGrids(size, hGrid1, vGrid1);
		this.hGrid = hGrid1;
		this.vGrid = vGrid1;

		int[][] hGridA = new int[altSize + 1][altSize];
		int[][] vGridA = new int[altSize][altSize + 1];
		GLView.random.setSeed(altImageKey.hashCode() * altSize);
		fillGrids(altSize, hGridA, vGridA);
		this.altHGrid = hGridA;
		this.altVGrid = vGridA;

		this.freeCells = new ArrayList<Integer>();
		this.altFreeCells = new ArrayList<Integer>();
		this.placed = new ArrayList<Integer>();
		this.altPlaced = new ArrayList<Integer>();
	}

	/**
	 * Load placed.
	 *
	 * @param level the level
	 * @param type the type
	 */
	public static void loadPlaced(Level2 level, int type) {
		// Empty data, including an absent key, leaves the list untouched; "O" means every cell
		// 0..size²-1 is placed; more entries than size² throws.
		int size = level.isFirstKind(type) ? level.size : level.altSize;
		int total = size * size;
		String data = level.pack.progressPrefs.getString("PRTS_" + level.id + "_" + type, "");
		if (!data.isEmpty()) {
			ArrayList<Integer> placed = level.isFirstKind(type) ? level.placed : level.altPlaced;
			if (data.equalsIgnoreCase("O")) {
				for (int i = 0; i < total; i++)
					placed.add(i);
			} else {
				String[] entries = data.split(",");
				int len = entries.length;
				if (len > total)
					throw new ArithmeticException();
				for (int i = 0; i < len; i++)
					placed.add(Integer.parseInt(entries[i]));
			}
		}
	}

	/**
	 * Fill grids.
	 *
	 * @param size the size
	 * @param hGrid the h grid
	 * @param vGrid the v grid
	 */
	public final void fillGrids(int size, int[][] hGrid, int[][] vGrid) {
		for (int col = 0; col < size; col++) {
			// Border edges are always 1; interior edges are randomly 0 or 2, which mirrorType
			// swaps when a neighbour reads the shared edge.
			hGrid[0][col] = hGrid[size][col] = 1;
			for (int row = 1; row < size; row++)
				hGrid[row][col] = GLView.random.nextBoolean() ? 0 : 2;
		}

		for (int row = 0; row < size; row++) {
			vGrid[row][0] = vGrid[row][size] = 1;
			for (int col = 1; col < size; col++)
				vGrid[row][col] = GLView.random.nextBoolean() ? 0 : 2;
		}
	}

	/**
	 * Checks if the part is of the first kind; any type other than 1 or 2 throws.
	 *
	 * @param type the type
	 * @return true, if is first kind
	 */
	public final boolean isFirstKind(int type) {
		boolean alt;
		switch (type) {
			case 1:
				alt = true;
				break;
			case 2:
				alt = false;
				break;
			default:
				alt = 1 / 0 != 0;
		}
		return alt;
	}

	/**
	 * Kind of the given image key hash.
	 *
	 * @param keyHash the key hash
	 * @return the int
	 */
	public int kindOf(int keyHash) {
		// Returns 1 for imageKey, 2 for altImageKey, otherwise -1; imageKey is checked first, so
		// equal hashes give 1.
		return (this.imageKey.hashCode() == keyHash) ? 1 : (this.altImageKey.hashCode() == keyHash) ? 2 : -1;
	}

	/**
	 * Size for.
	 *
	 * @param kind the type
	 * @return the int
	 */
	public int sizeFor(int kind) {
		return isFirstKind(kind) ? size : altSize;
	}

	/**
	 * Brush.
	 *
	 * @param partId the part id
	 * @return the int
	 */
	public int brushFor(int partId) {
		return isFirstKind(partId) ? this.brush : this.altBrush;
	}

	/**
	 * Image key for.
	 *
	 * @param partId the part id
	 * @return the string
	 */
	public String imageKeyFor(int partId) {
		return isFirstKind(partId) ? this.imageKey : this.altImageKey;
	}

	/**
	 * Mark placed.
	 *
	 * @param light the piece
	 */
	public void markPlaced(Piece light) {
		int type = kindOf(light.keyHash);
		int size = sizeFor(type);
		// Same position formula as filterUnseen, e.g. size 8, column 3, row 2 gives 19; a
		// repeated position is not added twice.
		int gridPos = light.column + size * light.row;
		ArrayList<Integer> placed = isFirstKind(type) ? this.placed : altPlaced;
		if (!placed.contains(gridPos))
			placed.add(gridPos);
	}


	/**
	 * Linked parts.
	 *
	 * @param levelId the level id
	 * @param partId the part id
	 * @return the array list
	 */
	public ArrayList<Integer> linkedParts(int levelId, int partId) {
		// Returns null, not an empty list, when there are no links or none match; only the first
		// matching link is used.
		ArrayList<Integer> linked = null;
		if (this.links != null) {
			PartLink link;
			for (int i = 0, len = links.length; i < len; i++) {
				link = links[i];
				if (link.levelId == levelId && link.partId == partId) {
					linked = new ArrayList<Integer>();
					for (int k = 0, sz = link.parts.length; k < sz; k++)
						linked.add(link.parts[k]);
					break;
				}
			}
		}
		return linked;
	}

	/**
	 * Placed count.
	 *
	 * @param type the type
	 * @return the int
	 */
	public int placedCount(int type) {
		return isFirstKind(type) ? placed.size() : altPlaced.size();
	}

	/**
	 * Placed copy.
	 *
	 * @param type the type
	 * @return the array list
	 */
	public ArrayList<Integer> placedCopy(int type) {
		ArrayList<Integer> copy = new ArrayList<Integer>();
		ArrayList<Integer> src = isFirstKind(type) ? placed : altPlaced;
		copy.addAll(src);
		return copy;
	}

	/**
	 * Save placed.
	 *
	 * @param type the type
	 */
	public void savePlaced(int type) {

		ArrayList<Integer> src = isFirstKind(type) ? placed : altPlaced;
		// Sorts the live list in place, so the stored string is in ascending order.
		Collections.sort(src);
		StringBuilder data = new StringBuilder();
		int count = src.size();
		// A full set is stored as "O", e.g. 64 positions on a size-8 puzzle; loadPlaced expands it
		// back.
		if (count >= sizeFor(type) * sizeFor(type))
			data.append("O");
		else {
			for (int i = 0; i < count; i++) {
				data.append(src.get(i));
				if (i < count - 1)
					data.append(",");
			}
		}
		String key = "PRTS_" + this.id + "_" + type;
		// commit writes synchronously before returning.
		pack.progressEditor.putString(key, data.toString()).commit();
	}
}

	/**
	 * The Class PartLink.
	 */
	public static class PartLink {

		/** The level id. */
		public final int levelId;

		/** The part id. */
		public final int partId;

		/** The parts. */
		public final int[] parts;

		/**
		 * Instantiates a new part link.
		 *
		 * @param item the item
		 * @throws JSONException the jSON exception
		 */
		public PartLink(JSONObject item) throws JSONException {

			this.levelId = item.getInt("lid");
			this.partId = item.getInt("pid");
			JSONArray arr = item.getJSONArray("prts");
			int sz = arr.length();
			this.parts = new int[sz];
			for (int i = 0; i < sz; i++)
				this.parts[i] = arr.getInt(i);
		}
	}

/**
 * The Class Pack.
 */
public static class Pack {

	/** The pack id. */
	public final int packId;

	/** The bank preferences. */
	public SharedPreferences bankPrefs;

	/** The bank editor. */
	public SharedPreferences.Editor bankEditor;

	/** The bank slots. */
	public final ArrayList<Slot> bankSlots;

	/** The progress preferences. */
	public final SharedPreferences progressPrefs;

	/** The editor. */
	public final SharedPreferences.Editor progressEditor;

	/** The levels. */
	public final Level2[] levels;

	/**
	 * Instantiates a new pack.
	 *
	 * @param config the config
	 * @throws JSONException the jSON exception
	 */
	public Pack(JSONObject config) throws JSONException {

		super();
		this.packId = config.getInt("pk_id");
		// Two-digit id, e.g. pack 3 gives "03", naming the files "prg_03" and "bank03".
		String pid = String.format("%02d", packId);

		this.progressPrefs = AppState.context.getSharedPreferences("prg_" + pid,
				Context.MODE_PRIVATE);
		this.progressEditor = this.progressPrefs.edit();

		JSONArray data = config.getJSONArray("levs");
		int len = data.length();
		this.levels = new Level2[len];
		for (int i = 0; i < len; i++) {
			JSONObject conf = data.getJSONObject(i);
			Level2 level = new Level2(this, conf);
			// Levels are stored by their id, not file order, so ids must cover 0..len-1 once each
			// for the second loop to find every level.
			this.levels[level.id] = level;
		}
		// Runs only after every level exists, because a link in any level may point at this one.
		for (int i = 0; i < len; i++) {
			Level2 level = levels[i];
			ArrayList<Integer> links = new ArrayList<Integer>();
			ArrayList<Integer> altLinks = new ArrayList<Integer>();
			// Gathers the cells other levels link to this level's parts 1 and 2; those cells are
			// then taken out of the free lists.
			for (int k = 0; k < len; k++) {
				Level2 lv = levels[k];
				ArrayList<Integer> parts = lv.linkedParts(level.id, 1);
				if (parts != null)
					links.addAll(parts);
				parts = lv.linkedParts(level.id, 2);
				if (parts != null)
					altLinks.addAll(parts);
			}

			int count = level.size * level.size;
			for (int k = 0; k < count; k++)
				level.freeCells.add(k);
			for (int k = 0, sz = links.size(); k < sz; k++)
				level.freeCells.remove(links.get(k));
			count = level.altSize * level.altSize;
			for (int k = 0; k < count; k++)
				level.altFreeCells.add(k);
			for (int k = 0, sz = altLinks.size(); k < sz; k++)
				level.altFreeCells.remove(altLinks.get(k));

			Level2.loadPlaced(level, 1);
			Level2.loadPlaced(level, 2);
		}

		this.bankPrefs = AppState.context.getSharedPreferences("bank" + pid, Context.MODE_PRIVATE);
		this.bankEditor = bankPrefs.edit();
		this.bankSlots = new ArrayList<Slot>();
		Map<String, ?> allSlots = bankPrefs.getAll();
		// Every stored bank entry is parsed back into a Slot; a malformed key or value throws
		// NumberFormatException out of the constructor.
		for (Map.Entry<String, ?> entry : allSlots.entrySet()) {
			String slotRef = entry.getKey();
			String value = entry.getValue().toString();
			String[] block = slotRef.split("_");
			Slot slot = new Slot(Integer.parseInt(block[0]), Integer.parseInt(block[1]), Integer.parseInt(block[2]));
			block = value.split(",");
			for (int k = 0; k < block.length; k++)
				slot.markSeen(Integer.parseInt(block[k]));
			this.bankSlots.add(slot);
		}
	}

	/**
	 * Completion percent.
	 *
	 * @return the int
	 */
	public int completionPercent() {

		int count = 0;
		int total = 0;
		for (int i = 0, len = this.levels.length; i < len; i++) {
			Level2 level = this.levels[i];
			count += level.placedCount(1);
			total += level.sizeFor(1) * level.sizeFor(1);
			count += level.placedCount(2);
			total += level.sizeFor(2) * level.sizeFor(2);
		}
		// Integer percent, e.g. 50 of 128 gives 39; count at or above total gives 100, which also
		// covers total 0 without dividing.
		return (count < total) ? (count * 100) / total : 100;
	}
}

/** The ready. */
public static int ready = 0;

/**
 * Check owned.
 *
 * @param manager the manager
 * @return true, if successful
 */
public static boolean checkOwned(BillingManager manager) {

	if (ready != 0)
		return false;
	ArrayList<String> owned = new ArrayList<String>(manager.skuStates.keySet());
	boolean found = false;
	for (String sku : AppState.skus) {
		if (owned.contains(sku) && manager.getSkuState(sku).state == 1) {
			found = true;
			break;
		}
	}
	if (found) {
		ready = 1;
		return true;
	}
	return false;
}

/** The pending ids. */
public static final ArrayList<Integer> pendingIds = new ArrayList<Integer>();

/** The pending shapes. */
public static final ArrayList<TileShape> pendingShapes = new ArrayList<TileShape>();

/**
 * Release textures.
 */
public static void releaseTextures() {

	// Frees every page atlas and shape border atlas, then clears both lists so a second call frees
	// nothing again.
	for (Integer id : pendingIds) {
		AtlasManager.freeAtlas(id);
	}
	pendingIds.clear();
	for (TileShape shape : pendingShapes) {
		AtlasManager.freeAtlas(shape.borderId);
	}
	pendingShapes.clear();
}

/**
 * Mirror type.
 *
 * @param value the value
 * @return the int
 */
public static int mirrorType(int value) {
	// 1 stays 1, 0 becomes 2, any other value becomes 0, e.g. 2 gives 0.
	return (value == 1) ? value : (value == 0) ? 2 : 0;
}

/**
 * Count seen.
 *
 * @param packIndex the pack index
 * @return the int
 */
public static int countSeen(int packIndex) {
	int size = 0;
	Pack pack = packs[packIndex];
	for (Slot slot : pack.bankSlots) {
		size += slot.seenIds.size();
	}
	return size;
}

/**
 * Removes the ids already seen in the matching slot.
 *
 * @param packIndex the pack index
 * @param level the level id
 * @param part the part id
 * @param ids the ids
 * @return the array list
 */
public static ArrayList<Integer> removeSeen(int packIndex, int level, int part, ArrayList<Integer> ids) {
	int index;
	Slot slot = new Slot(packIndex, level, part);
	Pack pack = packs[packIndex];
	// Modifies and returns the passed list; with no matching slot it is returned unchanged.
	index = pack.bankSlots.indexOf(slot);
	if (index < 0) return ids;
	slot = pack.bankSlots.get(index);
	for (int i = ids.size() - 1; i >= 0; i--) {
		final Integer id = ids.get(i);
		if (slot.seenIds.contains(id)) ids.remove(id);
	}
	return ids;
}

/**
 * Slots of the level's pack.
 *
 * @param level the level
 * @param type the type
 * @return the array list
 */
public static ArrayList<Slot> slotsOf(Level2 level, int type) {

	Pack pack = level.pack;
	ArrayList<Slot> matches = new ArrayList<Slot>();
	for (Slot slot : pack.bankSlots) {
		if (slot == null) throw null;
		matches.add(slot);
	}
	return matches;
}

/**
 * Filter unseen.
 *
 * @param pack the pack
 * @param pieces the generated pieces
 * @return the array list
 */
public static ArrayList<Piece> filterUnseen(Pack pack, ArrayList<Piece> pieces) {

	ArrayList<Piece> roster = new ArrayList<Piece>();
	int i, pieceId, levelId, partId;
	for (Piece piece : pieces) {
		levelId = piece.levelId;
		partId = pack.levels[levelId].kindOf(piece.keyHash);
		int size = pack.levels[levelId].sizeFor(partId);
		pieceId = piece.column + (size * piece.row);
		Slot slot = new Slot(piece.packIndex, levelId, partId);
		i = pack.bankSlots.indexOf(slot);
		// A slot not yet in the bank counts its first piece as unseen.
		if (i < 0) {
			pack.bankSlots.add(slot);
			slot.markSeen(pieceId);
			roster.add(piece);
			continue;
		}
		slot = pack.bankSlots.get(i);
		if (slot.markSeen(pieceId)) roster.add(piece);
	}
	// Walks backwards so removing an emptied slot does not skip the next one; all edits go out in
	// the single commit below.
	for (i = pack.bankSlots.size() - 1; i >= 0; i--) {
		final Slot slot = pack.bankSlots.get(i);
		if (slot.save()) pack.bankSlots.remove(slot);
	}
	pack.bankEditor.commit();
	return roster;
}

/**
 * Builds the pieces, rendering them into texture pages.
 *
 * @param board the board
 * @param level the level
 * @param partId the part id
 * @param generate the generate
 * @return the array list
 */
public static ArrayList buildPieces(PuzzleBoard board, Level2 level, int partId, ArrayList generate) {

	TileShape shape = new TileShape(level.brushFor(partId));
	int sheetWidth = level.isFirstKind(partId) ? level.size : level.altSize;
	String imageKey = level.isFirstKind(partId) ? level.imageKey : level.altImageKey;
	ArrayList<Piece> tiles = new ArrayList<Piece>();
	int pictureIndex = PackImages.loadFullImage(level.pack.packId, imageKey);
	int[][] hGrid = (partId == 1) ? level.hGrid : level.altHGrid, vGrid = (partId == 1) ? level.vGrid : level.altVGrid;

	// Cell side in pixels, e.g. a 1024 px frame split 8 ways gives 128.
	float side = AtlasManager.getAtlas(pictureIndex).getFrameWidth(0) / sheetWidth;
	float ratio = side * shape.inverseRatio;
	for (int i = 0; i < 4; i++) {
		shape.frames[0][i].setWidth(ratio);
		shape.frames[1][i].setWidth(ratio);
		shape.frames[2][i].setWidth(ratio);
	}
	Atlas img = AtlasManager.getAtlas(pictureIndex);
	Sprite[][] tileSprites = new Sprite[sheetWidth][sheetWidth];
	// Each cell frame is widened by offset on every side, so the source area includes room for the
	// edge shapes.
	float offset = side * shape.thicknessRatio;
	for (int row = 0; row < sheetWidth; row++) {
		float y = (side * row) - offset;
		for (int col = 0; col < sheetWidth; col++) {
			float x = (side * col) - offset;
			int id = img.addFrame(y, x, side + (offset * 2), side + (offset * 2));
			tileSprites[row][col] = Sprite.create();
			tileSprites[row][col].setFrame(pictureIndex, id, false, true);
		}
	}
	// pieces per page row on a 1024 px page
	int pageLimit = (int) (1024.0F / ratio);
	float delta = ratio / 2;
	float unit = (ratio + 2);
	float leftover = unit / 2;
	int atlasSize = (int) (pageLimit * unit), pageCap = pageLimit * pageLimit, total = generate.size();
	float x, y;

	boolean pageReady = false;
	// Including generate's hash keeps atlas names distinct between calls; start is appended per
	// page.
	String pick = "pzTx_" + imageKey + "_" + generate.hashCode() + "_";
	int pageWidth, pageHeight, i, pos, start = 0;

	do {
		int left = total - start;
		pageWidth = pageHeight = atlasSize;
		// The last page is shrunk: rows needed plus one, e.g. 23 left at 10 per row gives 3 rows;
		// width shrinks only below one full row.
		if (left < pageCap) {
			pageHeight = (int) ((left / pageLimit + 1) * unit);
			if (left < pageLimit)
				pageWidth = (int) (left * unit);
		}
		// Page dimensions are rounded up to even numbers.
		if (pageWidth % 2 != 0)
			pageWidth++;
		if (pageHeight % 2 != 0)
			pageHeight++;
		// Each page takes two passes over the same pieces: edge shapes into a mask atlas, then
		// image cells into the page, then the mask is blended over.
		int maskID = AtlasManager.createWithRenderbuffer("mask_" + pick + start, pageWidth, pageHeight);
		Atlas mask = AtlasManager.getAtlas(maskID);
		mask.bind();
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLView.setClearColor(0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		pos = start;
		for (int k = 0; k < pageLimit; k++) {
			y = (unit * k);
			for (int j = 0; j < pageLimit; j++) {
				// generate holds cell indices, e.g. width 8 and index 19 give col 3, row 2; it
				// must not be empty, since get(start) runs unconditionally.
				i = (Integer) generate.get(pos);
				int col = i % sheetWidth;
				int row = i / sheetWidth;

				x = (unit * j) + leftover;
				int vLeft = vGrid[col][row];
				int hUp = hGrid[col][row];
				// Right and bottom edges come from the neighbouring cell's entry, mirrored to the
				// opposite shape.
				int vRight = mirrorType(vGrid[col][row + 1]);
				int hDown = mirrorType(hGrid[col + 1][row]);

				// Y is measured from the page bottom, hence pageHeight minus the row offset.
				GLView.Sprite2DDraw(shape.frames[vLeft][0].handle, x, pageHeight - (y + leftover));
				GLView.Sprite2DDrawRot(shape.frames[hUp][1].handle, x, pageHeight - (y + leftover), 90);
				GLView.Sprite2DDrawRot(shape.frames[vRight][2].handle, x, pageHeight - (y + leftover), 180);
				GLView.Sprite2DDrawRot(shape.frames[hDown][3].handle, x, pageHeight - (y + leftover), 270);

				// Running out of pieces sets pageReady, which ends both loops and the outer
				// do-while.
				if (++pos < generate.size()) continue;
				pageReady = true;
				break;
			}
			if (pageReady) break;
		}
		mask.unbind();
		mask.releaseBuffers();

		Sprite mini = new Sprite(0, 0);
		mini.setFrame(maskID, 0, false, true);
		int atlasID = AtlasManager.createWithRenderbuffer(pick + start, pageWidth, pageHeight);
		Atlas pageImage = AtlasManager.getAtlas(atlasID);
		pageImage.bind();
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLView.setClearColor(0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// Resetting pos makes the second pass visit exactly the pieces masked in the first.
		pos = start;
		pageReady = false;
		for (int k = 0; k < pageLimit; k++) {
			y = (unit * k);
			for (int j = 0; j < pageLimit; j++) {
				i = (Integer) generate.get(pos);
				int col = i % sheetWidth;
				int row = i / sheetWidth;

				x = (unit * j) + leftover;

				int hUp = hGrid[col][row];
				int hDown = mirrorType(hGrid[col + 1][row]);
				int vLeft = vGrid[col][row];
				int vRight = mirrorType(vGrid[col][row + 1]);

				GLView.Sprite2DDraw(tileSprites[col][row].handle, x, pageHeight - (y + leftover));
				int frame = pageImage.addFrame(x - delta, (y + leftover) - delta, ratio, ratio);

				tiles.add(new Piece(board, atlasID, frame, shape, vLeft, hDown, vRight, hUp, level.pack.packId, level.id, imageKey, col, row));

				if (++pos < generate.size()) continue;
				pageReady = true;
				break;
			}
			if (pageReady) break;
		}
		// Blend ONE, SRC_ALPHA draws the mask over the page; the usual alpha blend is restored
		// right after.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_SRC_ALPHA);
		GLView.Sprite2DDraw(mini.handle, 0, 0);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		pageImage.unbind();
		pageImage.releaseBuffers();
		// The page atlas stays alive until releaseTextures, while the mask is no longer needed and
		// is freed now.
		pendingIds.add(atlasID);
		AtlasManager.freeAtlas(maskID);
		start += pageCap;
	} while (!pageReady);

	// The shape's frames are dropped and its mask freed here; its borderId atlas is freed later by
	// releaseTextures.
	for (i = 0; i < 4; i++) {
		shape.frames[0][i] = null;
		shape.frames[1][i] = null;
		shape.frames[2][i] = null;
	}
	AtlasManager.freeAtlas(shape.maskId);
	pendingShapes.add(shape);
	return tiles;
}

/**
 * Save, when a level closes: writes out any pending progress and bank edits of every pack.
 */
public static void save() {
	for (Pack pack : packs) {
		pack.progressEditor.commit();
		pack.bankEditor.commit();
	}
}

/**
 * Consume credit.
 *
 * @return true, if successful
 */
public static boolean consumeCredit() {
	// Without credit nothing is written; startTime is recorded only on the first credit spent
	// while it is 0.
	if (credits <= 0)
		return false;
	credits--;
	if (startTime == 0)
		prefsEditor.putLong("t", startTime = Clock.globalTime);
	prefsEditor.putInt("n", credits).commit();
	return true;
}

}
