package unnamed;

/**
 * Moves an entity tile by tile along its path. Ticked by the game engine; at a path node the mover waits and may
 * turn in place before heading for the next node.
 */
public final class PathMover extends TimedTask {
	private static final int STOPPING = 1;
	private static final int MOVING = 0;

	private static final int WAITING = 2;

	private static final int STARTING = 3;

	/**
	 * Each tick runs one step of the mode machine: MOVING steps toward the target, STOPPING
	 * handles a reached node, WAITING idles and turns, STARTING leaves a node.
	 */
	public final void tick(Level level) {
		super.tick(level);
		
		long currentTime = GameLoop.getElapsedTime();
		
		switch (mode) {
			case MOVING:
				// Recomputed on every tick because the current node, and with it the speed, can
				// change.
				stepDelay = computeDelay();
				if (nextTick > currentTime) { //not time to move yet.
					return;
				} else if (atTarget()) { //see if stopped.
					mode = STOPPING;
					return;
				} else { //move along the path.
					step();
					nextTick = currentTime + stepDelay;
				}
				break;
			
			case STOPPING:
				// a mover standing on a warp with exactly one link jumps to the linked warp
				Door warp = level.findExit(position.x, position.y);
				Door linked;
				if (warp == null) {
					linked = null;
				} else if (warp.targetCount() != 1) {
					linked = null;
				} else {
					// Warp links are 1-based: a link value of 1 selects warps[0].
					linked = level.exits[warp.getTarget(0) - 1];
				}
				if (linked != null) {
					direction = linked.direction;
					Position exit = level.getNeighbor(linked.posX, linked.posY, linked.direction);
					if (exit == null) {
						// With no exit position the mover lands on the linked warp tile itself.
						exit = new Position(linked.posX, linked.posY);
					}
					position.x = exit.x;
					position.y = exit.y;
					// Mode stays STOPPING, so the next tick checks the warp at the new position.
					return;
				}
				if (!singlePath) {
					Items items = actor.behavior;
					// Without a behavior the index becomes -1 and the mover stays in STOPPING;
					// otherwise it wraps, e.g. index 2 of 3 nodes goes back to 0.
					pathIndex = (items == null) ? -1 : (pathIndex + 1) % items.items.length;
					if (pathIndex == -1) { //already deactivated
						return; 
					}
					node = actor.behavior.items[pathIndex];
					target = node.position;
					if (node.duration > 0) {
						nextTick = currentTime + node.duration;
						mode = WAITING;
					} else {
						mode = STARTING;
					}
				} else {
					// Long.MAX_VALUE keeps WAITING from ever timing out.
					nextTick = Long.MAX_VALUE;
					mode = WAITING;
				}
				this.lastTick = currentTime;
				
				return;
	
			case WAITING:	
				if (nextTick <= currentTime) {
					mode = STARTING;
					return;
				}
				if (singlePath) {
					direction = node.direction;	
					return;
				}
				int offset = node.offset;
				int turnInterval = Math.abs(offset);
				long nextTurn = turnInterval + lastTick;
				// Example: nextTick 5000 and offset -200 make the mover face the node's direction
				// from 4800 on.
				if (currentTime >= nextTick - turnInterval) { // face the node's direction for the last interval
					direction = node.direction;
					return;
				}
				if (turnInterval != 0 && currentTime >= nextTurn) {
					// A negative offset turns by +1, a positive one by -1; directions stay within
					// 0..3.
					int i = (offset < 0) ? 1 : -1; //the sign of the offset picks the turn.
					i += direction;
					if (i < 0) { //wrap the direction around.
						i = 3;
					} else if (i > 3) {
						i = 0;
					}							
					direction = i;
					// break rather than return, so lastTick is updated and the next turn comes one
					// interval later.
					break;
				}
				return;
				
			case STARTING: //start moving toward the current node.
				if (singlePath) {
					mode = WAITING;
					nextTick = Long.MAX_VALUE;
					break;
				}
				
				stepDelay = computeDelay();
				nextTick = currentTime + stepDelay;
				
				direction = directionToTarget();
				step();
				mode = atTarget() ? STOPPING : MOVING; //stopped or going.
				break;

			default:
				return;
		}
		
		this.lastTick = currentTime;
	}

	public PathMover(Entity entity) {
		actor = entity;
		position = new Position(entity.x, entity.y);
		this.direction = entity.direction;
		key = entity.key;
		pathIndex = 0;
		
		Items items;
		if ((items = entity.behavior) != null) {
			singlePath = (items.items.length == 1);
			this.node = items.items[pathIndex];
			this.target = node.position;
		} else {
			node = new PathNode(position, Integer.MAX_VALUE, direction, 0, 0);
			this.target = position;
			singlePath = true;
		}
		
		
		if (items != null && (!atTarget())) { //still on the way to the first node.
			this.mode = MOVING;
			this.stepDelay = computeDelay();
			this.nextTick = GameLoop.getElapsedTime() + this.stepDelay;
		} else if (singlePath) {// stay at current position forever
			this.mode = WAITING;
			this.nextTick = Long.MAX_VALUE;
		} else {
			this.mode = STOPPING;
		}
		
		this.lastTick = GameLoop.getElapsedTime();
	}
	
	private int computeDelay() {
		// Example: entity speed 100 and node speed 10 give 10000. A zero product throws
		// ArithmeticException.
		return 10000000 / (this.actor.speed * node.speed);
	}

	private boolean atTarget() {
		return position.x == target.x && position.y == target.y;
	}
	
	private void step() {
		direction = directionToTarget();
		// Direction codes: 0 is y-1, 1 is x-1, 2 is y+1, 3 is x+1.
		switch (direction) {
			case 0:
				position.y--;
				break;
			case 2:
				position.y++;
				break;
			case 1:
				position.x--;
				break;
			case 3:
				position.x++;
				break;
		}
	}
	
	private int directionToTarget() {
		int dx = target.x - position.x;
		int dy = target.y - position.y;
		int i = 2;
		// Ties go to the vertical axis. dx=3, dy=-3 gives 0, and a zero distance gives 2.
		if (Math.abs(dx) > Math.abs(dy)) { //move along the longer axis.
			i = 3;
			dy = dx;
		}
		if (dy < 0) { //reverse for negative distances.
			i = (i + 2) % 4;
		}
		return i;
	}
	
	public int direction = 0;
	private int pathIndex = 0;
	private PathNode node;
	private Position target;
	
	public int key;
	public Position position;	
	public final Entity actor;
	public final boolean singlePath;
	public int mode;
	public long lastTick;
	public int stepDelay;
	private long nextTick;
	
	public final Position predictPosition() {
		int dx = 0;
		int dy = 0;
		
		if (direction == 0) dy = -1;
		if (direction == 2) dy = 1;
		if (direction == 1) dx = -1;
		if (direction == 3) dx = 1;
		
		boolean isStart = (lastTick - GameLoop.getElapsedTime()) > (stepDelay / 2);
		return isStart ? new Position(position.x + dx, position.y + dy) : position;
	}




}
