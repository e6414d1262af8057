package unnamed;

/**
 * SettingRecord uses a LongValue built from its key as its Node.
 */
public interface Node {
   boolean isLinkedTo(Node other);

   boolean isNear(Node other);

   boolean isOccupiedBy(Node other);
}
