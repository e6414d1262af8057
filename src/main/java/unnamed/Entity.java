package unnamed;

/** Entity represents a moving entity. */
public final class Entity {
    /** Entity type code (0-2). */
    public int type;

    /** Movement behavior for the entity. */
    Items behavior;

    /** X (tile-aligned) position; in TILES */
    int x;

    /** Y (tile-aligned) position; in TILES */
    int y;

    /** Direction the entity faces at the start. */
    int direction;

    /** Speed factor of the entity; with the path node's speed it sets the delay between steps. */
    int speed;

    /** Level key the entity needs to be present (1 before the smoke, 2 after). */
    int key;

    /**
     * Constructs a new instance of this class.
     *
     * @param type The entity type code. Must be within range (0-2), otherwise an IllegalArgumentException will be
     * thrown.
     * @param pos The entity tile X/Y position, in TILES.
     * @see #type
     * @see #behavior
     */
    public Entity(
            int type, Position pos, int direction, Items behavior, int speed, int key
    ) {
        // Only the type is checked; direction, speed, key and behavior are stored unchecked.
        if(type < 0 || type > 2) {
            throw new IllegalArgumentException(
                    "Unrecognised entity type code: " + type + ". A type code must be within the range (0-2)."
            );
        }

        this.type = type;
        this.behavior = behavior;
        // The coordinates are copied out of pos, so later changes to pos do not move the entity.
        x = pos.x;
        y = pos.y;
        this.speed = speed;
        this.direction = direction;
        this.key = key;
    }
}
