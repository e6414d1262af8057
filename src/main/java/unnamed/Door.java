package unnamed;

/**
 * An exit: its cell, up to three targets (1-based indexes into Level.exits, 0 for none), whether
 * it is open without bonus flag 0, whether stepping onto it enters it, and the direction of its
 * landing cell.
 */
public final class Door {
    public int posX;
    public int posY;
    private int target1;
    private int target2;
    private int target3;
    public boolean visible;
    public boolean autoEnter;
    public int direction;

    public Door(int x, int y, int target1, int target2, int target3, boolean visible, boolean autoEnter, int direction) {
        this.posX = x;
        this.posY = y;
        this.target1 = target1;
        this.target2 = target2;
        this.target3 = target3;
        this.visible = visible;
        this.autoEnter = autoEnter;
        this.direction = direction;
    }

    /**
     * Returns 0 to 3. Zero and negative values are not counted.
     */
    public final int targetCount() {
        int total = 0;
        if (this.target1 > 0) {
            ++total;
        }
        if (this.target2 > 0) {
            ++total;
        }
        if (this.target3 > 0) {
            ++total;
        }
        return total;
    }

    /**
     * Valid indexes are 0 to 2. Any other index throws IllegalArgumentException.
     */
    public final int getTarget(int index) {
        switch (index) {
            case 0: {
                return this.target1;
            }
            case 1: {
                return this.target2;
            }
            case 2: {
                return this.target3;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
}
