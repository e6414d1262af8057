package unnamed;

/**
 * Holds a position, three values and visibility, enabled and level fields.
 */
public final class Door {
    public int posX;
    public int posY;
    private int valueA;
    private int valueB;
    private int valueC;
    public boolean visible;
    public boolean enabled;
    public int level;

    public Door(int x, int y, int vA, int vB, int vC, boolean vis, boolean en, int lvl) {
        this.posX = x;
        this.posY = y;
        this.valueA = vA;
        this.valueB = vB;
        this.valueC = vC;
        this.visible = vis;
        this.enabled = en;
        this.level = lvl;
    }

    /**
     * Returns 0 to 3. Zero and negative values are not counted.
     */
    public final int countPositive() {
        int total = 0;
        if (this.valueA > 0) {
            ++total;
        }
        if (this.valueB > 0) {
            ++total;
        }
        if (this.valueC > 0) {
            ++total;
        }
        return total;
    }

    /**
     * Valid indexes are 0 to 2. Any other index throws IllegalArgumentException.
     */
    public final int getValue(int index) {
        switch (index) {
            case 0: {
                return this.valueA;
            }
            case 1: {
                return this.valueB;
            }
            case 2: {
                return this.valueC;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
}
