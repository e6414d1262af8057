package unnamed;

/** A crate of the level: the tile state it shows, its home cell and the cell it stands on now. */
public final class Mover {
    /** Tile state (sprite) the crate shows. */
    int state;

    /** Home cell, where a reset puts the crate back. */
    Position home;

    /** Cell the crate stands on now, a copy of home at first. */
    Position current;

    public Mover(int state, Position home) {
        this.state = state;
        // The home cell is kept as passed, so later changes to it show here, while current moves
        // with the crate.
        this.home = home;
        // Create a new position in order not to use the same Position instance for both the current and the home position.
        current = new Position(home.x, home.y);
    }
}
