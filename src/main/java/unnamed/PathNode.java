package unnamed;

/**
 * One node of a mover's path: target position, wait duration, facing, speed and turn offset.
 */
public final class PathNode {
	public PathNode(Position position, int duration, int direction, int speedMagnitude, int speedDirection) {

		this.position = position;
		this.duration = duration;
		this.direction = direction;
		this.speed = speedMagnitude;
		// speedDirection is stored as offset; PathMover uses its size as the turn interval and its
		// sign as the turn direction.
		this.offset = speedDirection;
	}

	Position position;

	int duration;

	int direction;

	int speed;

	int offset;
}
