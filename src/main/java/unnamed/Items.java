package unnamed;

public final class Items
{
    /**
     * The items that this class currently controls.
     */
    PathNode[] items = new PathNode[0];

    /**
     * The given array replaces the empty default and is kept as is.
     */
    public Items(PathNode[] mapItems) { items = mapItems; }
}
