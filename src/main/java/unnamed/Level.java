/*
 * Holds the live state of one level: the player's cell and facing, a grid of TileSprite whose
 * state marks crates, exits, switches, cameras, path movers and a set of held keys. reset() puts
 * all of this back to its start values. It rerolls the four-digit code, clears switch and
 * collectable flags, sends crates home through resetCrates and turns hotspot triggers back on.
 * getNeighbor and getTile return null off the grid and back the crate push, exit and facing
 * checks. collectWatchers gathers cameras and key-gated movers near a cell; most movers are tested
 * by moverSees, which fills a nine-slot view cone through markBlockedTiles.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public final class Level 
{
	/**
	 * Static, so shared by every Level. Only index 1 is read here: when set, reset() marks
	 * switches[3] collected, which needs at least four switches.
	 */
	public static boolean[] bonusFlags = {false, false, false};
	public static WipeTransition wipe;
	
	/**
	 * Integer values with no duplicates, because addKey checks contains first. A mover counts as
	 * present only while its key is held here.
	 */
	private Vector heldKeys;
	/**
	 * True after construction and after each reset; only unlock() clears it.
	 */
	private boolean locked;
	private transient SecretCodeScreen secretScreen;

	/**
	 * Four digits, each 1..9 once reset() has run; it starts as 1,2,3,4.
	 */
	public byte[] randomCode;

	public boolean 	drivingCar;
	public boolean 	pendingReset;
	public boolean 	cratesSolved;
	public boolean crateWarningShown = false;
	public boolean undoEnabled = true;
	
	/**
	 * Grid coordinates with x as the row index into tiles and y as the column, matching
	 * currentRow/currentCol.
	 */
	public Position carStart, goalPosition;
	public Door[]	exits;
	public Position[] plates;
	public Position[] gateways;
	public Position[] crateTargets;
	public Position[] hotspots, buttonPositions;
	public Marker[] cameras;
	public PathMover[] movers;
	public Mover[] crates;
	public TileSprite[][] tiles;
	public LabelSprite[] labels;
	public Tile[] switches;
	
	public long stepStartTime;
	
	public int moveDirection, facing;
	public int startRow, startCol, initialFacing;
	public int currentRow, currentCol, previousRow, previousCol;
	public int finishRow, finishCol, moveCount;
	public TextWrapper[] collectables;
					
	public final boolean isLocked()
	{
		return this.locked;
	}

	public final void unlock()
	{
		this.locked = false;
	}
	
	public final void addKey(int key)
	{
		// Vector.contains compares with equals, so a new Integer of the same value matches an
		// element already stored.
		Integer keyValue = new Integer(key);
		if (!this.heldKeys.contains(keyValue))
		{
			this.heldKeys.addElement(keyValue);
		}
	}
	
	/**
	 * Does nothing when the key is not held.
	 */
	public final void removeKey(int key)
	{
		Integer keyValue = new Integer(key);
		if (this.heldKeys.contains(keyValue))
		{
			this.heldKeys.removeElement(keyValue);
		}
	}

	public final boolean hasKey(int key)
	{
		Integer keyValue = new Integer(key);
		return this.heldKeys.contains(keyValue);
	}

	public final SecretCodeScreen getSecretScreen()
	{
		return this.secretScreen;
	}

	public final void setSecretScreen(SecretCodeScreen screen)
	{
		this.secretScreen = screen;
	}
	
	public Level()
	{
		this.heldKeys = new Vector();
		this.randomCode = new byte[]
		{1,2,3,4};
		this.locked = true;
		this.drivingCar = false;
		// While pendingReset is true, the next moveToStartIfPending() moves the player to
		// carStart.
		this.pendingReset = true;
	}

	public final boolean isAtGoal()
	{
		// Needs goalPosition set; x is compared with the row and y with the column.
		if (this.goalPosition.x == this.currentRow && this.goalPosition.y == this.currentCol)
		{
			return true;
		}
		return false;
	}
	
	public final void reset()
	{
		// Needs cameras, switches and collectables to be non-null, because their lengths are read
		// without a check.
		Random random = new Random();
		for (int i=0; i < this.randomCode.length; i++)
		{
			// nextInt(9) gives 0..8, so each digit lands in 1..9 and the code never holds a 0.
			this.randomCode[i] = (byte)(random.nextInt(9) + 1);
		}
		// the last digit of the code is never even
		if ((this.randomCode[this.randomCode.length -1] == 2) || (this.randomCode[this.randomCode.length -1] == 4) || (this.randomCode[this.randomCode.length -1] == 6)
				|| (this.randomCode[this.randomCode.length -1] == 8))
		{
			// Every even draw becomes 9, so 9 ends the code with chance 5/9 and each of 1, 3, 5, 7
			// with 1/9.
			this.randomCode[this.randomCode.length -1] = (byte)9;
		}
		this.crateWarningShown = false;
		this.currentRow = this.startRow;
		this.currentCol = this.startCol;
		this.moveDirection = -1;
		this.facing = this.initialFacing;
		this.moveCount = 0;
		// Movers count in collectWatchers and isOccupiedByMover only when their key is held.
		// After a reset, key 1 is held and key 2 is not.
		this.removeKey(2);
		this.addKey(1);
		this.locked = true;
		GameLoop.resetTimer();
		for (int i = 0; i < this.cameras.length; i++)
		{
			this.cameras[i].swingAngle = 0.0D;
		}
		for (int i = 0; i < this.switches.length; i++)
		{
			this.switches[i].collected = false;
		}
		if(Level.bonusFlags[1])
		{
			// Runs after the loop that cleared every switch, so this one stays collected through
			// the reset.
			this.switches[3].collected = true;
		}
		for (int i = 0; i < this.collectables.length; i++)
		{
			TextWrapper collectable = this.collectables[i];
			collectable.collected = false;
			collectable.announced=false;
		}
		this.drivingCar = false;
		this.pendingReset = true;
		this.cratesSolved = false;
		// This runs after the switch and door flags are cleared, so tile states are rebuilt from
		// crates alone.
		this.resetCrates();
		// hotspots may be null. A hotspot off the grid gets a null tile from getTile and is
		// skipped.
		if (this.hotspots != null)
		{
			int hotspotCount = this.hotspots.length;
			for (int index = 0; index < hotspotCount; index++)
			{
				Trigger trigger;
				Position hotspot = this.hotspots[index];
				TileSprite tile = getTile(hotspot);
				if (tile == null)
				{
					continue;
				}
				// Every element of the effects Vector is cast to Trigger.
				Enumeration effects = tile.getEffects().elements();
				while (effects.hasMoreElements())
				{
					trigger = (Trigger) effects.nextElement();
					trigger.enabled = true;
				}



			}

		}
	}

	/**
	 * Uses carStart rather than startRow/startCol, and leaves facing and moveCount unchanged.
	 */
	public final void returnCarToStart()
	{
		this.moveDirection = -1;
		this.currentRow = this.carStart.x;
		this.currentCol = this.carStart.y;
	}
	
   public static void showBriefing(GameLoop loop)
   {
      MessagePopup popup = new MessagePopup(loop, Strings.get("BRIEFING"));
      popup.startAutoHide();   
   }

	/**
	 * Bit i of mask stands for switches[i]. Mask 0 and the full mask pass at once. Any other mask
	 * passes when at least one switch with its bit set is collected. With three switches, mask 5
	 * passes if switch 0 or switch 2 is collected, and mask 7 passes even with none.
	 */
	public final boolean switchesSatisfied(final int mask)
	{
		int count = this.switches == null ? 0 : this.switches.length;

		if (mask == 0 || mask == allSwitchesMask())
		{
			return true;
		}
		for (int i=0; i < count; i++)
		{
			Tile tile = this.switches[i];
			if (tile.collected && (mask & (1 << i)) != 0)
			{
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Sets one bit per switch, so three switches give 0b111 = 7 and a null array gives 0.
	 */
	public final byte allSwitchesMask()
	{
		int count = this.switches == null ? 0 : this.switches.length;
		byte mask = 0;
		for (int i=0; i < count; i++)
		{
			mask |= (1 << i);
		}
		return mask;
	}

	
	 /**
	  * True only for a type 9 tile whose gateMask names some switches but not all. With three
	  * switches, 5 counts and 7 does not. Off-grid cells return false.
	  */
	 public final boolean isKeycardGate(Position pos)
	   {
	      TileSprite tile = getTile(pos);
	      if (tile == null)
	      {
	         return false;   
	      }
	      if (!(tile.type == 9))
	      {
	         return false;
	      }
	      if (tile.gateMask > 0 && tile.gateMask < allSwitchesMask())
	      {
	         return true;
	      }
	      return false;
	   }
	
	/**
	 * Two passes: first clear every crate's current cell and move it home, then write each
	 * crate's state. If the passes were merged, a crate whose current cell is another crate's home
	 * would wipe out a state that was just written.
	 */
	public final void resetCrates()
	{
		// crates may be null, which counts as zero crates.
		int count = this.crates == null ? 0 : this.crates.length;
		for (int i=0; i < count; ++i)
		{
			Mover crate = this.crates[i];	
			Position current = crate.current;
			Position home = crate.home;
			this.tiles[current.x][current.y].state = 0;
			current.x = home.x;
			current.y = home.y;

		}

		
		for (int i=0; i < count; ++i)
		{
			Mover crate = this.crates[i];
			Position home = crate.home;
			TileSprite tile = this.tiles[home.x][home.y];
			tile.state = crate.state;
		}

	}

	/**
	 * A nonzero state on the player's cell means a crate lies there.
	 */
	public final boolean isOnCrate()
	{
		if (this.tiles == null)
		{
			return false;
		}
		TileSprite tile = this.tiles[this.currentRow][this.currentCol];
		if (tile.state != 0)
		{
			return true;
		}
		return false;
	}

	
	/**
	 * Direction 0 is y-1, 2 is y+1, 1 is x-1 and 3 is x+1. For example (2,3) with direction 0
	 * gives (2,2). Any other direction leaves the cell as it is. A cell off the grid gives null.
	 * Each call returns a new Position.
	 */
	public final Position getNeighbor(int x, int y, int direction)
	{
		if (this.tiles == null)
		{
			return null;
		}
		int dx = 0;
		int dy = 0;
		if (direction == 0)
		{
			dy = -1;
		}
		if (direction == 2)
		{
			dy = 1;
		}
		if (direction == 1)
		{
			dx = -1;
		}
		if (direction == 3)
		{
			dx = 1;
		}
		x += dx;
		y += dy;
		// Column bounds come from the length of row x, so rows of different lengths are handled.
		if (x >= 0 && x < this.tiles.length)
		{
			if (y < 0)
			{
				return null;
			}
			if (y >= this.tiles[x].length)
			{
				return null;
			}
			return new Position(x, y);
		}
		return null;
	}

   /**
    * The cell one step from the door in its direction. When that step leaves the grid, the door's
    * own cell is used instead.
    */
   public final Position getLandingTile(Door door)
   {
      if (door == null)
      {
         return null;
      }
      Position landing = getNeighbor(door.posX, door.posY, door.direction);
      if (landing == null)
      {
         landing = new Position(door.posX, door.posY);
      }
      return landing;
   }

   /**
    * Bounds-checked access; it returns null for a null position, a missing grid or a cell off the
    * grid.
    */
   public final TileSprite getTile(Position pos)
   {
      if (pos == null)
      {
         return null;
      }
      if (this.tiles == null)   	 
      {
         return null;
      }
      if (pos.x < 0 || pos.x >= this.tiles.length)
      {
         return null;
      }
      if (pos.y < 0 || pos.y >= this.tiles[pos.x].length)
      {
         return null;
      }
      return this.tiles[pos.x][pos.y];
   }

    /**
     * Needs a crate whose current cell is the player's cell, and a neighbor in
     * moveDirection on the grid. Otherwise a NullPointerException follows. The state moves to the
     * neighbor and the old cell is cleared.
     */
    public final void pushCrate()
   {
      Position ahead = getNeighbor(this.currentRow, this.currentCol, this.moveDirection);
      int count = this.crates == null?0:this.crates.length;
      Mover pushed = null;
      int i = 0;
      // Takes the first crate, in array order, whose current cell is the player's.
      while (i < count)
      {
         Position cell;
         Mover crate = this.crates[i];
         if ((cell = crate.current).x == this.currentRow && cell.y == this.currentCol)
         {
            pushed = crate;
            break;
         }
         ++i;
      }
      Position from = pushed.current;
      TileSprite tile = this.tiles[from.x][from.y];
      this.getTile(ahead).state = tile.state;
      tile.state = 0;
      // from is the crate's own current Position object, so changing it in place moves the crate.
      from.x = ahead.x;
      from.y = ahead.y;
   }    
	    
       	
	public final Door getExitHere()
	{
		return findExit(this.currentRow, this.currentCol);
	}

	
	/**
	 * Returns the first exit in array order on cell (x, y). It returns null when there is none or
	 * when exits is null.
	 */
	public final Door findExit(int x, int y)
	{
		int count = this.exits == null ? 0 : this.exits.length;
		for (int i=0; i < count; i++)
		{
			Door exit = this.exits[i];
			if (exit.posX == x && exit.posY == y)
			{
				return this.exits[i];
			}
		}

		return null;
	}

	public final void moveToStartIfPending()
	{
		// Saves the old cell and then jumps to carStart. Clearing the flag makes the jump happen
		// once per reset.
		if (this.pendingReset)
		{
			this.previousRow = this.currentRow;
			this.previousCol = this.currentCol;
			this.currentRow = this.carStart.x;
			this.currentCol = this.carStart.y;
			this.pendingReset = false;
		}
	}

	public final boolean facesInteractiveProp()
	{
		// The tile ahead must have an interactive prop whose spriteIndex equals the current facing.
		Position ahead = getNeighbor(this.currentRow, this.currentCol, this.facing);
		// At the edge of the grid, ahead is null and getTile gives null, so the method returns
		// false.
		TileSprite tile = getTile(ahead);

		if (tile == null || tile.prop == null)
		{
			return false;
		}

		if (!tile.prop.interactive)
		{
			return false;
		}

		if (tile.spriteIndex == this.facing)
		{
			return true;
		}

		return false;
	}

	
    /**
     * Reads the tile's spriteIndex as a direction and checks one axis of the player's cell against
     * it. For example, side 0 at column 5 is usable from column 4. The row is not compared for
     * sides 0 and 2. (x, y) must be on the grid, since tiles is indexed without a bounds check.
     */
    public final boolean isOnUsableSide(int x, int y)
    {
       if (this.tiles == null)
       {
          return false;
       }
       int side = this.tiles[x][y].spriteIndex;
       if (side == 0)
       {
          if (this.currentCol < y)
             return true;
       }
       else if (side == 2)
       {
          if (this.currentCol > y)
             return true;
       }
       else if (side == 1)
       {
          if (this.currentRow > x)
             return true;
       }
       else if (side == 3)
       {
          if (this.currentRow < x)
             return true;
       }
       return false;
    }

	
	/**
	 * Like facesInteractiveProp, but it asks for a selectable prop and ignores the prop's
	 * spriteIndex.
	 */
	public final boolean canGrab()
	{
		Position ahead = getNeighbor(this.currentRow, this.currentCol, this.facing);
		TileSprite tile = getTile(ahead);

		if (tile == null || tile.prop == null)
		{
			return false;
		}

		LargeProp prop = tile.prop;
		if (!prop.selectable)
		{
			return false;
		}

		return true;
	}

	/**
	 * Pairs 0 with 2 and 1 with 3. Any other value gives -1.
	 */
	public static int oppositeDirection(int direction)
	{
		if (direction == 0)
		{
			return 2;
		}

		if (direction == 2)
		{
			return 0;
		}

		if (direction == 3)
		{
			return 1;
		}

		if (direction == 1)
		{
			return 3;
		}

		return -1;
	}

	
	/**
	 * Applies the same per-facing offsets as getNeighbor but does no grid check. A facing outside
	 * 0..3 matches no exit and gives null.
	 */
	public final Door findExitAhead()
	{
		int count = this.exits == null ? 0 : this.exits.length;

		for (int i=0; i < count; ++i)
		{
			Door exit = this.exits[i];

			switch (this.facing)
			{
				case 0:
				{
					if (exit.posX == this.currentRow && exit.posY == this.currentCol - 1)
					{
						return this.exits[i];
					}
					continue;
				}

				case 1:
				{
					if (exit.posX == this.currentRow - 1 && exit.posY == this.currentCol)
					{
						return this.exits[i];
					}
					continue;
				}

				case 2:
				{
					if (exit.posX == this.currentRow && exit.posY == this.currentCol + 1)
					{
						return this.exits[i];
					}
					continue;
				}

				case 3:
				{
					if (exit.posX == this.currentRow + 1 && exit.posY == this.currentCol)
					{
						return this.exits[i];
					}
				}
			}
		}

		return null;
	}

	
	/**
	 * Cameras must be non-null, but movers may be null. Both must lie within 3 cells on each axis
	 * of the given cell.
	 */
	public final Vector collectWatchers(int x, int y)
	{
		int moverCount = this.movers == null ? 0 : this.movers.length;
		Vector found = new Vector();
		// A camera counts only when it is within 3 cells on both axes, passes hitTest and is
		// watching.
		for (int i = 0; i < this.cameras.length; i++)
		{
			Position pos = new Position(this.cameras[i].tileX, this.cameras[i].tileY);

			if (Math.abs((x - pos.x)) <= 3 && Math.abs((y - pos.y)) <= 3 && this.cameras[i].hitTest(x, y))
			{
				if (this.cameras[i].watching)
				{
					found.addElement(this.cameras[i]);
				}
			}
		}
		for (int i = 0; i < moverCount; i++)
		{
			Position pos;
			PathMover mover = this.movers[i];

			// Uses the predicted position, while isOccupiedByMover uses the current one.
			if (this.hasKey(mover.key))
			{
				pos = mover.predictPosition();

				if (Math.abs((x - pos.x)) <= 3 && Math.abs((y - pos.y)) <= 3)
				{
					// Movers are only considered when their key is held. type 1 uses a
					// round radius; all others use moverSees.
					switch (mover.actor.type)
					{
						default:
							if (moverSees(x, y, mover))
							{
								found.addElement(mover);
							}

							break;

						case 1:
							pos = mover.predictPosition();
							double dx = x - pos.x;
							double dy = y - pos.y;
							// Straight-line distance of at most 2. An offset of (2,0) is inside,
							// while (1,2) gives about 2.24 and is outside.
							if (Math.sqrt(((dx * dx) + (dy * dy))) <= 2)
							{
								found.addElement(mover);
							}

							break;
					}
				}
			}
		}

		return found;
	}	

	 /**
	  * Cameras in the vector are passed over. It is true only for a PathMover that is both
	  * watching and singlePath.
	  */
	 public static boolean containsActiveMover(Vector watchers)
	   {
	      Enumeration elements = watchers.elements();
	      while (elements.hasMoreElements())
	      {
	         TimedTask task;
	         if ((task = (TimedTask)elements.nextElement()) instanceof PathMover)
	         {
	            PathMover mover = (PathMover)task;
	            if (mover.watching && mover.singlePath)
	            {
	               return true;   
	            }   
	         }
	      }
	      return false;
	   }

	
	public final boolean isOccupiedByMover(int x, int y)
	{
		// Unlike collectWatchers, this reads movers.length directly, so movers must be non-null
		// here.
		int count = this.movers.length;
		for (int i=0; i < count; ++i)
		{
			PathMover mover = this.movers[i];
			if (this.hasKey(mover.key))
			{
				Position pos = mover.position;
				if (x == pos.x && y == pos.y)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks three rows ahead of the mover's predicted cell. Row 1 is slot 0 (1 cell wide), row 2
	 * is slots 1..3 (3 wide) and row 3 is slots 4..8 (5 wide). The target is seen when any slot
	 * ends as 1. The mover's own cell is never seen.
	 */
	private boolean moverSees(int x, int y, PathMover mover)
	{
		Position predicted = mover.predictPosition();
		if(x == predicted.x && y == predicted.y)
			return false;

		int[] slots = new int[9];
		int step = 1;
		int direction = mover.direction;    
		// Directions 0 and 1 move toward lower coordinates, matching getNeighbor.
		if (direction == 0 || direction == 1)
		{
			step = -1;
		}
		int rowX = predicted.x;
		int rowY = predicted.y;
		if (direction == 0 || direction == 2)
		{
			rowY += step;  
		}
		else
		{
			rowX += step;
		}
		// Rows are marked nearest first, so shadows from nearer obstacles are already in place
		// when a farther row checks the target.
		markBlockedTiles(x, y, rowX, rowY, slots, 0, direction, 1);
		if (direction == 0 || direction == 2)
		{
			rowY += step;
		}
		else
		{
			rowX += step;
		}
		markBlockedTiles(x, y, rowX, rowY, slots, 1, direction, 3 );
		if (direction == 0 || direction == 2)
		{
			rowY += step;
		}
		else
		{
			rowX += step;
		}
		markBlockedTiles(x, y, rowX, rowY, slots, 4, direction, 5);
		int i=0;
		while (i < slots.length)
		{  
			if (slots[i] == 1)
			{
				return true;
			}
			++i;
		}
		return false;
	}

   // marks cells hidden behind an obstacle with 2 and the target cell, if still visible, with 1
   private void markBlockedTiles(int targetX, int targetY, int rowX, int rowY, int[] slots, int firstSlot, int direction, int width)
   {
     int half;
     int i;
     
     try
     {
        // width 3 gives half 1 and offsets -1..1; width 5 gives half 2 and offsets -2..2, so each
        // row is centred on the line ahead.
        half = width / 2; 
        i=0;
        while (i < width)
        {
           int cellX = rowX;
           int cellY = rowY;
           if (direction == 0 || direction == 2)
              cellX = rowX + i - half; 
           else
              cellY = rowY + i - half;
           
           TileSprite tile;
           // A cell off the grid holds no obstacle; the row goes on past it.
           if (cellX >= 0 && cellX < tiles.length && cellY >= 0 && cellY < tiles[cellX].length
                 && (tile = tiles[cellX][cellY]) != null && (!tile.isWalkable() || tile.type  == 9))
           {
              
              // Slot 0 blocks the whole cone. A row-2 obstacle shades the row-3 slots behind it:
              // slot 1 shades 4 and 5, slot 2 shades 5 to 7, slot 3 shades 7 and 8. A row-3
              // obstacle shades only its own slot.
              if (i + firstSlot == 0)
              {
                 int slot=0;
                 while (slot < slots.length)
                 {
                    slots[slot] = 2;   
                    slot++;
                 }
              }
              else
              {   
                 slots[i + firstSlot] = 2;
                 if (i + firstSlot < 4)
                 {   
                    if (i + firstSlot == 1)
                    {
                       slots[5] = 2;
                       slots[4] = 2;
                    }
                    else if (i + firstSlot == 2)
                    {
                       slots[7] = 2;
                       slots[6] = 2;
                       slots[5] = 2;
                    }
                    else
                    {
                       slots[8] = 2; 
                       slots[7] = 2;
                    }
                 }   
              }
           }
           // This runs after the obstacle marking, so a target standing on an obstacle or in a
           // shadow stays 2 and is not seen.
           if ((targetX == cellX) && (targetY == cellY) &&  slots[(i + firstSlot)] != 2)
           {
              slots[(i + firstSlot)] = 1;
           }
           i++;
        }
     } catch (Exception e) {};
  }
   
   
}
