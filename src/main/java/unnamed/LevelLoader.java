/*
 * Runs on its own thread after the splash: it waits briefly, forces a repaint, makes sure the
 * strings are loaded, reads the first level from its resource into PlayState.level when none is
 * loaded yet, and then pushes the main menu onto the canvas and starts its animation. The level
 * data is read in one fixed order from a DataInputStream, so every read must follow the byte
 * layout of the file.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Loads the first level from its bundled resource, then shows the main menu.
 */
final class LevelLoader implements Runnable {

	public final void run() {
		try {
			Thread.sleep(100L);
		} catch (Exception exception) {
		}

		try {
			// repaint followed by serviceRepaints makes the canvas paint now, before the slower
			// loading starts.
			GameContext.getInstance().gameCanvas.repaint();
			GameContext.getInstance().gameCanvas.serviceRepaints();

			Strings.ensureLoaded(); // ensure the strings are loaded

			if (PlayState.level == null) {
				try {
					DataInputStream dis = new DataInputStream(new Object().getClass().getResourceAsStream("/res/" + "level1-mansion-1.nld"));
					Level level = new Level();
					// The first two ints size the grid as rows then columns, matching the
					// tiles[row][col] indexing below.
					level.tiles = new TileSprite[dis.readInt()][dis.readInt()];
					level.currentRow = dis.readInt();
					level.currentCol = dis.readInt();
					level.startRow = level.currentRow;
					level.startCol = level.currentCol;
					level.facing = dis.readByte();
					level.initialFacing = level.facing;
					level.finishRow = dis.readInt();
					level.finishCol = dis.readInt();
					// Tiles are stored by column: a column index and an entry count, then for each
					// entry a row index and the tile's fields; grid cells that are not listed stay
					// null.
					for (int i = 0, length = dis.readInt(); i < length; i++) {
						int currentCol = dis.readInt();
						for (int j = 0, rows = dis.readInt(); j < rows; j++) {
							int currentRow = dis.readInt();
							TileSprite tile = new TileSprite();
							tile.type = dis.readByte();
							tile.spriteIndex = dis.readByte();
							tile.puzzleArea = dis.readBoolean();
							tile.barrier = dis.readBoolean();
							tile.gateMask = dis.readByte();
							level.tiles[currentRow][currentCol] = tile;
						}
					}
					
					int behaviorCount = dis.readInt();
					Items behaviors[] = new Items[behaviorCount];
					for (int index = 0; index < behaviorCount; index++) {
						int pathLength = dis.readInt();
						PathNode pathData[] = new PathNode[pathLength];
						for (int node = 0; node < pathData.length; node++) {
							pathData[node] = new PathNode(new Position(dis.readInt(), // x
									dis.readInt()), // y
									dis.readInt(), // duration
									dis.readByte(), // direction
									dis.readInt(), // speed
									dis.readInt()); // turn offset
						}
						
						behaviors[index] = new Items(pathData);
					}
					
					int moverCount = dis.readInt();
					Entity entityData[] = new Entity[moverCount];
					for (int i = 0; i < moverCount; i++) {
						byte type = dis.readByte();
						Position position = new Position(dis.readInt(), dis.readInt());
						byte direction = dis.readByte();
						int behaviorIndex = dis.readInt(); // 0 means no path, else index + 1
						int speed = dis.readInt();
						int key = dis.readInt();
						Items behavior;
						if (behaviorIndex == 0) {
							behavior = null;
						} else {
							// A stored value of 2, for example, selects behaviors[1].
							behavior = behaviors[behaviorIndex - 1];
						}
						entityData[i] = new Entity(type, position, direction, behavior, speed, key);
					}
					level.movers = new PathMover[entityData.length];
					for (int i = 0; i < entityData.length; i++) {
						level.movers[i] = new PathMover(entityData[i]);
					}
					level.addKey(0);
					level.addKey(1);
					// The remaining sections are read in stream order, so these calls must keep
					// this sequence.
					Trigger.loadTiles(dis, level);
					Trigger.loadDoors(dis, level);
					Trigger.loadCameras(dis, level);
					Trigger.loadCrateTargets(dis, level);
					Trigger.loadSwitches(dis, level);
					Trigger.loadTriggers(dis, level);
					Trigger.loadCollectables(dis, level);
					Trigger.loadMapLayout(dis, level);
					dis.close();
					// Assigned only after the whole file is read, so a failed read leaves
					// PlayState.level null.
					PlayState.level = level;
				} catch (IOException e) {
				}
			}
			
			MainMenuScreen.loadArrowImage();
			MainMenuScreen menu = new MainMenuScreen();
			GameContext.getInstance().gameCanvas.pushOverlay(menu);
			menu.startAnimation();
		} catch (Exception e) {
		}
	}
}
