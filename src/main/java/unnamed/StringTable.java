/*
 * Holds an array of text lines in one public field.
 */
package unnamed;

public final class StringTable
{
   public String[] lines;
}
