/*
 * Builds a level by reading its sections from one sequential DataInputStream into Level fields,
 * and defines the trigger effect attached to tiles. Each loader reads a count and then that many
 * fixed-layout records, so callers must invoke the loaders in the order the sections appear in the
 * stream. Tiles created by loadTiles are what loadTriggers and loadCrateTargets later look up and
 * change. A Trigger runs through execute, which shows its popup and disables itself after one run
 * when it is one-shot.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A tile effect that shows a message popup when executed, together with the
 * static readers for the sections of a level file.
 */
public final class Trigger {
	public int eventId;
	private String scriptName;
	private boolean oneShot;
	/**
	 * Cleared by execute after the first run of a one-shot trigger; a disabled trigger makes
	 * execute return false.
	 */
	public boolean enabled;

	private Trigger(int eventId, String scriptName, boolean oneShot) {
		enabled = true;
		this.eventId = eventId;
		this.scriptName = scriptName;
		this.oneShot = oneShot;
	}

	public final boolean execute(GameLoop loop) {
		if (!enabled)
			return false;
		// The script name is resolved through Strings twice: once to a key, then that key to the
		// shown text.
		new MessagePopup(loop, Strings.get(Strings.get(scriptName)))
		        .startAutoHide();
		if (oneShot)
			enabled = false;
		return true;
	}

	/**
	 * Leaves enabled false and scriptName null, so execute returns false until enabled is set.
	 */
	public Trigger() {
	}

	public static void loadCollectables(DataInputStream dis, Level lv)
	        throws IOException {
		int count = dis.readInt();
		lv.collectables = new TextWrapper[count];
		for (int i = 0; i < count; i++) {
			// Each record holds a string and a trailing byte that are read and dropped; only the
			// cell is kept.
			dis.readUTF();
			int x = dis.readInt();
			int y = dis.readInt();
			dis.readByte();
			lv.collectables[i] = new TextWrapper(x, y);
		}
	}

	public static void loadTriggers(DataInputStream dis, Level lv)
	        throws IOException {
		int triggers = dis.readInt();
		// A zero count leaves lv.hotspots as it was instead of replacing it with an empty array.
		if (triggers != 0) {
			lv.hotspots = new Position[triggers];
			for (int i = 0; i < triggers; i++) {// trigger
				int x = dis.readInt();
				int y = dis.readInt();
				lv.hotspots[i] = new Position(x, y);
				TileSprite tile;
				if ((tile = lv.getTile(lv.hotspots[i])) != null) {
					int effects = dis.readInt();
					for (int j = 0; j < effects; j++) {// effect
						int eventId = dis.readInt();
						boolean oneShot = dis.readBoolean();
						// The stored index is 1-based with 0 meaning none: a stored 3 becomes 2
						// and the trigger is attached, while a stored 0 becomes -1 and it is
						// dropped after being read.
						int scriptIndex = dis.readInt() - 1;
						Trigger trigger = new Trigger(eventId, "", oneShot);
						if (scriptIndex >= 0)
							tile.addEffect(trigger);
					}
				}
			}
		}
	}

	public static void loadSwitches(DataInputStream dis, Level lv)
	        throws IOException {
		int entityCount = dis.readInt();
		lv.switches = new Tile[entityCount];
		for (int i = 0; i < entityCount; i++) {// Entity
			boolean isPresent = dis.readBoolean();
			byte entityType = dis.readByte();
			int px = dis.readInt();
			int py = dis.readInt();
			lv.switches[i] = new Tile(px, py, entityType, isPresent);
		}
	}

	/**
	 * Every listed cell becomes a crate target; an existing tile there is also reset to type 41
	 * with sprite 0.
	 */
	public static void loadCrateTargets(DataInputStream dis, Level lv)
	        throws IOException {
		int tiles = dis.readInt();
		lv.crateTargets = new Position[tiles];
		for (int i = 0; i < tiles; i++) {
			int x = dis.readInt();
			int y = dis.readInt();
			lv.crateTargets[i] = new Position(x, y);
			TileSprite tile;
			if ((tile = lv.tiles[x][y]) != null) {
				tile.type = 41;
				tile.spriteIndex = 0;
			}
		}
	}

	public static void loadCameras(DataInputStream dis, Level lv)
	        throws IOException {
		int count = dis.readInt();
		lv.cameras = new Marker[count];
		for (int i = 0; i < count; i++) {
			// Marker reads its own record, so the layout of each camera entry is defined by its
			// constructor.
			lv.cameras[i] = new Marker(dis);
		}
	}

	public static void loadDoors(DataInputStream dis, Level lv)
	        throws IOException {
		int exitCount = dis.readInt();
		lv.exits = new Door[exitCount];
		for (int i = 0; i < exitCount; i++) {// exit
			int target1 = dis.readInt();
			int target2 = dis.readInt();
			int target3 = dis.readInt();
			// Two ints between the targets and the cell are read and dropped.
			dis.readInt();
			dis.readInt();
			int x = dis.readInt();
			int y = dis.readInt();
			boolean visible = dis.readBoolean();
			boolean autoEnter = dis.readBoolean();
			byte direction = dis.readByte();

			lv.exits[i] = new Door(x, y, target1,
			        target2, target3, visible, autoEnter,
			        direction);
		}
	}

	public static void loadTiles(DataInputStream dis, Level lv)
	        throws IOException {
		int tileCount = dis.readInt();
		// The second header value sizes the crates array; each dynamic tile takes the next slot
		// through dynamicIndex.
		lv.crates = new Mover[dis.readInt()];
		int dynamicIndex = 0;
		byte spriteIndex;
		int x;
		int y;
		boolean isDynamic;
		boolean interactive;
		boolean isImage;
		byte reference;
		String imageFile;

		// skipped header value
		dis.readInt();
		for (int i = 0; i < tileCount; i++) {
			x = dis.readInt();
			y = dis.readInt();
			spriteIndex = dis.readByte();
			isDynamic = dis.readBoolean();
			interactive = dis.readBoolean();
			isImage = dis.readBoolean();
			reference = dis.readByte();
			imageFile = null;
			// A flag says whether an image file name follows; that image is preloaded at once.
			if (dis.readBoolean()) {
				imageFile = dis.readUTF();
				LargeProp.preloadImage(imageFile);
			}

			// Tiles are created on demand, so a later record for the same cell changes the
			// existing object.
			TileSprite tile = lv.tiles[x][y];
			if (tile == null) {
				tile = lv.tiles[x][y] = new TileSprite();
			}
			if (isDynamic) {
				lv.crates[dynamicIndex] = new Mover(reference,
				        new Position(x, y));
				tile.state = reference;
				dynamicIndex++;
			} else if (reference == -1) {
				clearTile(tile);
				tile.spriteIndex = spriteIndex;
			} else if ((reference & 128) > 0) {
				tile.prop = new LargeProp(imageFile, isImage, interactive);
				clearTile(tile);
			} else {
				tile.spriteIndex = spriteIndex;
				tile.type = reference;
			}
		}

	}

	public static void loadMapLayout(DataInputStream dis, Level lv)
	        throws IOException {
		int x = dis.readInt();
		int y = dis.readInt();
		lv.carStart = new Position(x, y);

		x = dis.readInt();
		y = dis.readInt();
		lv.goalPosition = new Position(x, y);

		int s = dis.readInt();
		lv.buttonPositions = new Position[s];
		for (int i = 0; i < s; i++) {
			x = dis.readInt();
			y = dis.readInt();
			lv.buttonPositions[i] = new Position(x, y);

		}

		s = dis.readInt();
		lv.plates = new Position[s];
		for (int i = 0; i < s; i++) {
			x = dis.readInt();
			y = dis.readInt();
			// Plates need a tile to mark non-solid, so an empty cell gets a new one.
			if (lv.tiles[x][y] == null)
				lv.tiles[x][y] = new TileSprite();
			lv.tiles[x][y].solid = false;
			lv.plates[i] = new Position(x, y);
		}

		s = dis.readInt();
		lv.gateways = new Position[s];
		for (int i = 0; i < s; i++) {
			x = dis.readInt();
			y = dis.readInt();
			lv.gateways[i] = new Position(x, y);
		}

		s = dis.readInt();
		lv.labels = new LabelSprite[s];

		for (int i = 0; i < s; i++) {
			x = dis.readInt();
			y = dis.readInt();
			Position pixPos = new Position(x, y);
			String imageFile = dis.readUTF();
			// Label images are preloaded as each label is read.
			lv.labels[i] = new LabelSprite(pixPos, imageFile);
			LargeProp.preloadImage(imageFile);
		}
	}

	private static void clearTile(TileSprite tile) {
		// Only walkable tiles get their type reset to 0, but every tile passed in becomes
		// non-solid.
		if (tile.isWalkable())
			tile.type = 0;
		tile.solid = false;
	}
}
