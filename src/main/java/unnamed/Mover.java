package unnamed;

/** Mover describes a move: a facing direction and a position. */
public final class Mover {
    /** Moving direction. */
    int facing;

    /** Current position. */
    Position position;

    /** Copy of the position the move was created with. */
    Position snapshot;

    public Mover(int facing, Position position) {
        this.facing = facing;
        // The position is kept as passed, so later changes to it show here, while snapshot keeps
        // the starting coordinates.
        this.position = position;
        // Create a new position in order not to use the same Position instance for both the current and the old position.
        snapshot = new Position(position.x, position.y);
    }
}
