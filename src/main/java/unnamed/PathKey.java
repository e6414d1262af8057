package unnamed;

/**
 * A key made of a path ID and an array of nodes. Two keys are equal if they have the same ID and the same node
 * instances.
 */
public final class PathKey {
    public int id;
    public Node[] nodes;

    public PathKey(int id, Node thisNode) {
        this.id = id;
        this.nodes = new Node[1];
        // Keys built here always hold exactly one node.
        this.nodes[0] = thisNode;
    }

    public final boolean equals(Object o) {
        if(this == o) {
            return true;
        }

        if(! (o instanceof PathKey)) {
            return false;
        }

        PathKey thatKey = (PathKey)o;

        // Two keys are equal if they consist of the same path ID, the same Nodes array length, and the Nodes themselves
        // are all the same instances.
        boolean eq = (thatKey.nodes.length == this.nodes.length && thatKey.id == this.id);

        if(eq) {
            // Compare the nodes by reference
            for(int n = 0; n < this.nodes.length; n++) {
                // Nodes are compared by identity, so equal but distinct Node objects make the keys
                // unequal.
                if(thatKey.nodes[n] != this.nodes[n]) {
                    return false;
                }
            }
        }

        return eq;
    }

    /** Equal keys have equal IDs, so the ID alone keeps hashCode in line with equals. */
    public final int hashCode() {
        return id;
    }
}
