package unnamed;

/**
 * A cell of the level grid: x is the row and y the column, as Level uses them.
 */
public final class Position {
    public int x;
    public int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
