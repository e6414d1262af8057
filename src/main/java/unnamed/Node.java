/*
 * Compares one node with another: greater, less or equal.
 */
package unnamed;

public interface Node {
   boolean isGreaterThan(Node other);

   boolean isLessThan(Node other);

   boolean isEqualTo(Node other);
}
