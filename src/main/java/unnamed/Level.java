package unnamed;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
 * Holds one puzzle's state: the tile grid, the player's cell and facing, exits, switches, movers
 * and the held keys. reset() returns all of it to the start.
 */
public final class Level 
{
	public static boolean[] bonusFlags = {false, false, false};
	public static WipeTransition world;
	
	private Vector heldKeys;
	private boolean active;
	private transient SecretCodeScreen secretScreen;

	public byte[] randomCode;

	public boolean 	animating;
	public boolean 	pendingReset;
	public boolean 	won;
	public boolean wasSolved = false;
	public boolean undoEnabled = true;
	
	public Position startPosition, goalPosition;
	public Door[]	exits;
	public Position[] plates;
	public Position[] gateways;
	public Position[] waypoints;
	public Position[] hotspots, buttonPositions;
	public Marker[] walkers;
	public PathMover[] movers;
	public Mover[] tileChanges;
	public TileSprite[][] tiles;
	public LabelSprite[] labels;
	public Tile[] switches;
	
	public long seed;
	
	public int moveDirection, facing;
	public int startRow, startCol, initialFacing;
	public int currentRow, currentCol, previousRow, previousCol;
	public int hintCount, hintIndex, moveCount;
	public TextWrapper[] doors;
					
	public final boolean getActive()
	{
		return this.active;
	}

	public final void deactivate()
	{
		this.active = false;
	}
	
	/**
	 * Each key is held at most once. Vector.contains compares with equals, so a new Integer
	 * matches an earlier one of the same value.
	 */
	public final void addKey(int param0)
	{
		Integer param0_obj = new Integer(param0);
		if (!this.heldKeys.contains(param0_obj))
		{
			this.heldKeys.addElement(param0_obj);
		}
	}
	
	public final void removeKey(int param0)
	{
		Integer param0_obj = new Integer(param0);
		if (this.heldKeys.contains(param0_obj))
		{
			this.heldKeys.removeElement(param0_obj);
		}
	}

	public final boolean hasKey(int param0)
	{
		Integer param0_obj = new Integer(param0);
		return this.heldKeys.contains(param0_obj);
	}

	public final SecretCodeScreen getSecretScreen()
	{
		return this.secretScreen;
	}

	public final void setSecretScreen(SecretCodeScreen param0)
	{
		this.secretScreen = param0;
	}
	
	public Level()
	{
		this.heldKeys = new Vector();
		this.randomCode = new byte[]
		{1,2,3,4};
		this.active = true;
		this.animating = false;
		// While pendingReset is true, the next moveToStartIfPending() moves the player to
		// startPosition.
		this.pendingReset = true;
	}

	public final boolean isAtGoal()
	{
		// The x of a Position is compared with the row and y with the column; the rest of the
		// class follows the same convention.
		if (this.goalPosition.x == this.currentRow && this.goalPosition.y == this.currentCol)
		{
			return true;
		}
		return false;
	}
	
	public final void reset()
	{
		Random random = new Random();
		for (int i=0; i < this.randomCode.length; i++)
		{
			// nextInt(9) gives 0..8, so every digit is 1..9 and never 0.
			this.randomCode[i] = (byte)(random.nextInt(9) + 1);
		}
		// the last digit of the code is never even
		if ((this.randomCode[this.randomCode.length -1] == 2) || (this.randomCode[this.randomCode.length -1] == 4) || (this.randomCode[this.randomCode.length -1] == 6)
				|| (this.randomCode[this.randomCode.length -1] == 8))
		{
			// An even last digit becomes 9. So 1, 3, 5 and 7 each come up 1/9 of the time, and 9
			// comes up 5/9 (1/9 plus 4/9).
			this.randomCode[this.randomCode.length -1] = (byte)9;
		}
		this.wasSolved = false;
		this.currentRow = this.startRow;
		this.currentCol = this.startCol;
		this.moveDirection = -1;
		this.facing = this.initialFacing;
		this.moveCount = 0;
		// Movers count in collectNearbyObjects and isOccupiedByMover only when their speed value
		// is a held key. After a reset, key 1 is held and key 2 is not.
		this.removeKey(2);
		this.addKey(1);
		this.active = true;
		GameLoop.resetTimer();
		for (int param0 = 0; param0 < this.walkers.length; param0++)
		{
			this.walkers[param0].swingAngle = 0.0D;
		}
		for (int i = 0; i < this.switches.length; i++)
		{
			this.switches[i].moved = false;
		}
		// This needs at least four switches, or the index throws ArrayIndexOutOfBoundsException.
		if(Level.bonusFlags[1])
		{
			this.switches[3].moved = true;
		}
		for (int i = 0; i < this.doors.length; i++)
		{
			TextWrapper param0 = this.doors[i];
			param0.ready = false;
			param0.dirty=false;
		}
		this.animating = false;
		this.pendingReset = true;
		this.won = false;
		// This runs after the switch and door flags are cleared, so tile states are rebuilt from
		// tileChanges alone.
		this.applyTileChanges();
		// hotspots may be null, and hotspots off the grid are skipped. Every element of
		// getEffects() must be a Trigger, or the cast throws.
		if (this.hotspots != null)
		{
			int param2 = this.hotspots.length;
			for (int param3 = 0; param3 < param2; param3++)
			{
				Trigger param5;
				Position param4 = this.hotspots[param3];
				TileSprite param6 = getTile(param4);
				if (param6 == null)
				{
					continue;
				}
				Enumeration param7 = param6.getEffects().elements();
				while (param7.hasMoreElements())
				{
					param5 = (Trigger) param7.nextElement();
					param5.enabled = true;
				}



			}

		}
	}

	/**
	 * Uses startPosition rather than startRow/startCol, and leaves facing and moveCount unchanged.
	 */
	public final void returnToStart()
	{
		this.moveDirection = -1;
		this.currentRow = this.startPosition.x;
		this.currentCol = this.startPosition.y;
	}
	
   public static void showBriefing(GameLoop param0)
   {
      MessagePopup param1 = new MessagePopup(param0, Strings.get("BRIEFING"));
      param1.startAutoHide();   
   }

	/**
	 * Bit i of the mask stands for switches[i]. A mask of 0 or the full mask is always satisfied;
	 * otherwise one moved switch with its bit set is enough. With three switches, 0b101 passes if
	 * switch 0 or 2 has moved.
	 */
	public final boolean switchesSatisfied(final int param1)
	{
		int param3 = this.switches == null ? 0 : this.switches.length;

		if (param1 == 0 || param1 == allSwitchesMask())
		{
			return true;
		}
		for (int param4=0; param4 < param3; param4++)
		{
			Tile tile = (Tile)this.switches[param4];
			if (tile.moved && (param1 & (1 << param4)) != 0)
			{
				return true;
			}
		}
		return false;
	}

	
	/**
	 * One bit per switch: three switches give 0b111 = 7, and null switches give 0. The result is a
	 * byte, so with eight switches it becomes -1, and bits past the eighth are lost.
	 */
	public final byte allSwitchesMask()
	{
		int param1 = this.switches == null ? 0 : this.switches.length;
		byte param3 = 0;
		for (int param4=0; param4 < param1; param4++)
		{
			param3 |= (1 << param4);
		}
		return param3;
	}

	
	 public final boolean canPassDoor(Position param1)
	   {
	      TileSprite param2 = getTile(param1);
	      if (param2 == null)
	      {
	         return false;   
	      }
	      if (!(param2.type == 9))
	      {
	         return false;
	      }
	      // Only type-9 tiles count. Their orientation must lie strictly between 0 and the full
	      // mask, so with three switches the values 1..6 pass and 0 and 7 do not.
	      if (param2.orientation > 0 && param2.orientation < allSwitchesMask())
	      {
	         return true;
	      }
	      return false;
	   }
	
	/**
	 * Two passes: first clear every old cell and move each snapshot to its position, then write
	 * each facing. If the passes were merged, a mover whose old cell is another mover's new cell
	 * would wipe out a state that was just written.
	 */
	public final void applyTileChanges()
	{
		int param1 = this.tileChanges == null ? 0 : this.tileChanges.length;
		for (int param2=0; param2 < param1; ++param2)
		{
			Mover param3 = this.tileChanges[param2];	
			Position param4 = param3.snapshot;
			Position param5 = param3.position;
			this.tiles[param4.x][param4.y].state = 0;
			param4.x = param5.x;
			param4.y = param5.y;

		}

		
		for (int param2=0; param2 < param1; ++param2)
		{
			Mover param3 = this.tileChanges[param2];
			Position param4 = param3.position;
			TileSprite param5 = this.tiles[param4.x][param4.y];
			param5.state = param3.facing;
		}

	}

	public final boolean isStandingOnPlate()
	{
		if (this.tiles == null)
		{
			return false;
		}
		// tiles is non-null here, but currentRow and currentCol must also be in range, or the
		// access throws.
		TileSprite param1 = this.tiles[this.currentRow][this.currentCol];
		if (param1.state != 0)
		{
			return true;
		}
		return false;
	}

	
	/**
	 * Direction 0 is column-1, 2 is column+1, 1 is row-1 and 3 is row+1; any other value gives the
	 * same cell. Returns null off the grid, and rows may have different lengths.
	 */
	public final Position getNeighbor(int param1, int param2, int param3)
	{
		if (this.tiles == null)
		{
			return null;
		}
		int param4 = 0;
		int param5 = 0;
		if (param3 == 0)
		{
			param5 = -1;
		}
		if (param3 == 2)
		{
			param5 = 1;
		}
		if (param3 == 1)
		{
			param4 = -1;
		}
		if (param3 == 3)
		{
			param4 = 1;
		}
		param1 += param4;
		param2 += param5;
		if (param1 >= 0 && param1 < this.tiles.length)
		{
			if (param2 < 0)
			{
				return null;
			}
			if (param2 >= this.tiles[param1].length)
			{
				return null;
			}
			return new Position(param1, param2);
		}
		return null;
	}

   /**
    * When the cell beyond the door is off the grid, this falls back to the door's own cell.
    */
   public final Position getLandingTile(Door param1)
   {
      if (param1 == null)
      {
         return null;
      }
      Position param2 = getNeighbor(param1.posX, param1.posY, param1.level);
      if (param2 == null)
      {
         param2 = new Position(param1.posX, param1.posY);
      }
      return param2;
   }

   public final TileSprite getTile(Position param1)
   {
      if (param1 == null)
      {
         return null;
      }
      if (this.tiles == null)   	 
      {
         return null;
      }
      if (param1.x < 0 || param1.x >= this.tiles.length)
      {
         return null;
      }
      if (param1.y < 0 || param1.y >= this.tiles[param1.x].length)
      {
         return null;
      }
      return this.tiles[param1.x][param1.y];
   }

    /**
     * Needs a tileChanges entry whose snapshot is the player's cell, and a neighbor in
     * moveDirection on the grid. Otherwise a NullPointerException follows. The state moves to the
     * neighbor and the old cell is cleared.
     */
    public final void pushTile()
   {
      Position param1 = getNeighbor(this.currentRow, this.currentCol, this.moveDirection);
      int param2 = this.currentRow;
      int param3 = this.currentCol;
      int param4 = param2;
      int param5 = this.tileChanges == null?0:this.tileChanges.length;
      Position param6 = param1;
      Mover param7 = null;
      int param8 = 0;
      while (param8 < param5)
      {
         Position param10;
         Mover param9 = this.tileChanges[param8];
         if ((param10 = param9.snapshot).x == param4 && param10.y == param3)
         {
            param7 = param9;
            break;
         }
         ++param8;
      }
      param1 = param6;
      Mover param11 = param7;
      Position param9 = param11.snapshot;
      TileSprite param10 = this.tiles[param9.x][param9.y];
      this.getTile(param1).state = param10.state;
      param10.state = 0;
      param9.x = param1.x;
      param9.y = param1.y;
   }    
	    
       	
	public final Door getExitHere()
	{
		return findExit(this.currentRow, this.currentCol);
	}

	
	public final Door findExit(int param1, int param2)
	{
		int param3 = this.exits == null ? 0 : this.exits.length;
		for (int param4=0; param4 < param3; param4++)
		{
			Door param5 = this.exits[param4];
			if (param5.posX == param1 && param5.posY == param2)
			{
				return this.exits[param4];
			}
		}

		return null;
	}

	public final void moveToStartIfPending()
	{
		if (this.pendingReset)
		{
			this.previousRow = this.currentRow;
			this.previousCol = this.currentCol;
			this.currentRow = this.startPosition.x;
			this.currentCol = this.startPosition.y;
			this.pendingReset = false;
		}
	}

	public final boolean canPassOneWay()
	{
		// The tile ahead must have an interactive prop whose spriteIndex equals the current facing.
		Position param1 = getNeighbor(this.currentRow, this.currentCol, this.facing);
		TileSprite param2 = getTile(param1);

		if (param2 == null || param2.properties == null)
		{
			return false;
		}

		if (!param2.properties.interactive)
		{
			return false;
		}

		if (param2.spriteIndex == this.facing)
		{
			return true;
		}

		return false;
	}

	
    /**
     * There is no bounds check on the cell. Its spriteIndex picks the side the player must be on:
     * 0 means a smaller column, 2 a larger column, 1 a larger row, 3 a smaller row.
     */
    public final boolean isSlipping(int param1, int param2)
    {
       if (this.tiles == null)
       {
          return false;
       }
       int param3 = this.tiles[param1][param2].spriteIndex;
       if (param3 == 0)
       {
          if (this.currentCol < param2)
             return true;
       }
       else if (param3 == 2)
       {
          if (this.currentCol > param2)
             return true;
       }
       else if (param3 == 1)
       {
          if (this.currentRow > param1)
             return true;
       }
       else if (param3 == 3)
       {
          if (this.currentRow < param1)
             return true;
       }
       return false;
    }

	
	public final boolean canGrab()
	{
		Position param1 = getNeighbor(this.currentRow, this.currentCol, this.facing);
		TileSprite param2 = getTile(param1);

		if (param2 == null || param2.properties == null)
		{
			return false;
		}

		LargeProp param3 = param2.properties;
		if (!param3.selectable)
		{
			return false;
		}

		return true;
	}

	/**
	 * Maps 0 to 2 and 1 to 3, both ways; any other value gives -1.
	 */
	public static int oppositeDirection(int param1)
	{
		if (param1 == 0)
		{
			return 2;
		}

		if (param1 == 2)
		{
			return 0;
		}

		if (param1 == 3)
		{
			return 1;
		}

		if (param1 == 1)
		{
			return 3;
		}

		return -1;
	}

	
	/**
	 * Looks only at the one cell ahead in the facing direction, using the same offsets as
	 * getNeighbor. Any other facing finds nothing.
	 */
	public final Door findExitAhead()
	{
		int param1 = this.exits == null ? 0 : this.exits.length;

		for (int param2=0; param2 < param1; ++param2)
		{
			Door param3 = this.exits[param2];

			switch (this.facing)
			{
				case 0:
				{
					if (param3.posX == this.currentRow && param3.posY == this.currentCol - 1)
					{
						return this.exits[param2];
					}
					continue;
				}

				case 1:
				{
					if (param3.posX == this.currentRow - 1 && param3.posY == this.currentCol)
					{
						return this.exits[param2];
					}
					continue;
				}

				case 2:
				{
					if (param3.posX == this.currentRow && param3.posY == this.currentCol + 1)
					{
						return this.exits[param2];
					}
					continue;
				}

				case 3:
				{
					if (param3.posX == this.currentRow + 1 && param3.posY == this.currentCol)
					{
						return this.exits[param2];
					}
				}
			}
		}

		return null;
	}

	
	/**
	 * Walkers must be non-null, but movers may be null. Both must lie within 3 cells on each axis
	 * of the given cell.
	 */
	public final Vector collectNearbyObjects(int param1, int param2)
	{
		int param3 = this.movers == null ? 0 : this.movers.length;
		Vector param4 = new Vector();
		for (int param5 = 0; param5 < this.walkers.length; param5++)
		{
			Position param6 = new Position(this.walkers[param5].tileX, this.walkers[param5].tileY);

			if (Math.abs((param1 - param6.x)) <= 3 && Math.abs((param2 - param6.y)) <= 3 && this.walkers[param5].hitTest(param1, param2))
			{
				if (this.walkers[param5].idle)
				{
					param4.addElement(this.walkers[param5]);
				}
			}
		}
		for (int param5 = 0; param5 < param3; param5++)
		{
			PathMover param8;
			Position param6;
			PathMover param7 = ((PathMover)this.movers[param5]);

			if (this.hasKey(param7.speed))
			{
				param6 = param7.predictPosition();

				if (Math.abs((param1 - param6.x)) <= 3 && Math.abs((param2 - param6.y)) <= 3)
				{
					// Movers are only considered when their speed is a held key. type 1 uses a
					// round radius; all others use isMoverBlocked.
					switch (param7.actor.type)
					{
						default:
							if (isMoverBlocked(param1, param2, param7))
							{
								param4.addElement(param7);
							}

							break;

						case 1:
							param8 = param7;
							param6 = param8.predictPosition();
							double param9 = param1 - param6.x;
							double param11 = param2 - param6.y;
							// Euclidean radius 2: an offset of (1,1) at about 1.41 is included,
							// (2,1) at about 2.24 is not.
							boolean param13 = (Math.sqrt(((param9 * param9) + (param11 * param11))) <= 2) ? true : false;
							if (param13)
							{
								param4.addElement(param8);
							}

							break;
					}
				}
			}
		}

		return param4;
	}	

	 /**
	  * Every element must be a TimedTask, or the cast throws ClassCastException.
	  */
	 public static boolean containsActiveMover(Vector param1)
	   {
	      Enumeration param2 = param1.elements();
	      while (param2.hasMoreElements())
	      {
	         TimedTask param3;
	         if ((param3 = (TimedTask)param2.nextElement()) instanceof PathMover)
	         {
	            PathMover param4 = (PathMover)param3;
	            if (param4.idle && param4.singlePath)
	            {
	               return true;   
	            }   
	         }
	      }
	      return false;
	   }

	
	/**
	 * movers must be non-null here. This uses the current position, not predictPosition().
	 */
	public final boolean isOccupiedByMover(int param1, int param2)
	{
		int param3 = this.movers.length;
		for (int param4=0; param4 < param3; ++param4)
		{
			PathMover param5 = ((PathMover)this.movers[param4]);
			if (this.hasKey(param5.speed))
			{
				Position param6 = param5.position;
				if (param1 == param6.x && param2 == param6.y)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Marks a fan of three rows ahead of the predicted cell: slot 0, slots 1-3 and slots 4-8.
	 * Returns true only if the given cell sits in a slot that is not shadowed.
	 */
	private boolean isMoverBlocked(int param0, int param1, PathMover param2)
	{
		Position param3 = param2.predictPosition();
		// The mover's own predicted cell never counts.
		if(param0 == param3.x && param1 == param3.y)
			return false;

		int[] param4 = new int[9];
		int param5 = 1;
		int param6 = param2.direction;    
		// Directions 0 and 1 step down, to match getNeighbor.
		if (param6 == 0 || param6 == 1)
		{
			param5 = -1;
		}
		int param7 = param3.x;
		int param8 = param3.y;
		if (param6 == 0 || param6 == 2)
		{
			param8 += param5;  
		}
		else
		{
			param7 += param5;
		}
		// Rows are marked nearest first, so shadows are already set before the farther rows are
		// checked.
		markBlockedTiles(param0, param1, param7, param8, param4, 0, param6, 1);
		if (param6 == 0 || param6 == 2)
		{
			param8 += param5;
		}
		else
		{
			param7 += param5;
		}
		markBlockedTiles(param0, param1, param7, param8, param4, 1, param6, 3 );
		if (param6 == 0 || param6 == 2)
		{
			param8 += param5;
		}
		else
		{
			param7 += param5;
		}
		markBlockedTiles(param0, param1, param7, param8, param4, 4, param6, 5);
		int param9=0;
		while (param9 < param4.length)
		{  
			if (param4[param9] == 1)
			{
				return true;
			}
			++param9;
		}
		return false;
	}

   // marks cells hidden behind an obstacle with 2 and the target cell, if still visible, with 1
   private void markBlockedTiles(int direction, int param1, int param2, int param3, int[] array, int param5, int param6, int param7)
   {
     int param8;
     int param9;
     
     try
     {
        param8 = param7 / 2; 
        param9=0;
        while (param9 < param7)
        {
           int param10 = param2;
           int param11 = param3;
           if (param6 == 0 || param6 == 2)
              param10 = param2 + param9 - param8; 
           else
              param11 = param3 + param9 - param8;
           
           TileSprite param12;
           // A cell off the grid holds no obstacle; the row goes on past it.
           if (param10 >= 0 && param10 < tiles.length && param11 >= 0 && param11 < tiles[param10].length
                 && (param12 = tiles[param10][param11]) != null && (!param12.isWalkable() || param12.type  == 9))
           {
              
              // An obstacle in slot 0 shadows all nine slots.
              if (param9 + param5 == 0)
              {
                 int param13=0;
                 while (param13 < array.length)
                 {
                    array[param13] = 2;   
                    param13++;
                 }
              }
              else
              {   
                 array[param9 + param5] = 2;
                 if (param9 + param5 < 4)
                 {   
                    if (param9 + param5 == 1)
                    {
                       int param13 = 5;
                       array[param13] = 2;
                       array[4] = 2;
                    }
                    else if (param9 + param5 == 2)
                    {
                       int param13 = 7;
                       array[param13] = 2;
                       param13--;
                       array[param13] = 2;
                       array[5] = 2;
                    }
                    else
                    {
                       int param13 = 8;
                       array[param13] = 2; 
                       array[7] = 2;
                    }
                 }   
              }
           }
           // The target is checked after its own cell's obstacle test, so a blocking target cell
           // is marked 2 and not 1.
           if ((direction == param10) && (param1 == param11) &&  array[(param9 + param5)] != 2)
           {
              array[(param9 + param5)] = 1;
           }
           param9++;
        }
     } catch (Exception e) {};
  }
   
   
}
