package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Wraps text into lines that fit a given pixel width. An instance is a collectable of the level:
 * its cell and whether it was collected and announced.
 */

public final class TextWrapper
{
    public int x;
    public int y;
    boolean announced = false;
    public boolean collected = false;

    public TextWrapper()
    {}

    public TextWrapper(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns one entry per output line. The last line is always added, even when empty, so an
     * empty string gives a single empty line.
     */
    public static String[] wrap(String str, int max, Font f)
    {
        // turn every carriage return (alone or paired with a newline) into a single newline
        if(str.indexOf('\r') != -1)
        {
            StringBuffer s = new StringBuffer(str);
            int i;

            // Each "\n\r" and "\r\n" pair becomes one newline, and any "\r" left over then becomes
            // its own newline.
            while((i = s.toString().indexOf("\n\r")) != -1)
                s.deleteCharAt(i + 1);

            while((i = s.toString().indexOf("\r\n")) != -1)
                s.deleteCharAt(i);

            while((i = s.toString().indexOf("\r")) != -1)
            {
                s.deleteCharAt(i);
                s.insert(i, '\n');
            }

            str = s.toString();
        }

        int pos = 0;
        StringBuffer word = new StringBuffer();
        StringBuffer buf = new StringBuffer();
        Vector lines = new Vector();
        int width = 0;

        StringTable t = new StringTable();
        Hashtable table = new Hashtable();
        boolean firstLineOnPage = true;

        // Words keep their trailing space. A newline always comes back as a word by itself.
        while((pos = nextWord(str, word, pos)) != -1)
        {
            int wordWidth = f.stringWidth(word.toString());
            boolean add;
            boolean newLine;

            // a newline or a "--- " separator ends the current line
            // and is not added to the text itself
            if(word.toString().equals("\n"))
            {
                add = false;
                newLine = true;
            }
            else if(word.toString().equals("--- "))
            {
                add = false;
                newLine = true;
            }
            // if the word by itself is wider than the line, truncate the word at the
            // width made by balancing it with a hyphen
            else if(wordWidth > max)
            {            
                // maybe just this word will fit on the remainder
                // of the line
                if(width < max && firstLineOnPage && wordWidth <= max)
                {
                    add = true;
                    newLine = true;
                }
                // put as much of the word as fits, followed by a hyphen, on the rest of the line
                else if(width < max)
                {
                    StringBuffer tmp = new StringBuffer("-");
                    for(int i = 0; i < word.length(); i++)
                    {
                        if(f.stringWidth(tmp.toString()) + width > max)
                            break;
                        tmp.insert(tmp.length() - 1, word.charAt(i));
                    }

                    // When not even one character fits before the hyphen, one character goes on
                    // the line alone and the rest of the word is read again, so the loop always
                    // moves forward.
                    if(1 == tmp.length())
                    {
                        tmp.setLength(0);
                        tmp.append(word.charAt(0));
                        pos -= (word.length() - 1);
                    }
                    else
                    {
                        tmp.deleteCharAt(tmp.length() - 2); // drop the last character, which made the line overflow
                        // Rewinds over the characters that were not placed. For a 7-character word
                        // with "abc-" kept, pos moves back 4, so "defg" is read next.
                        pos -= (word.length() - (tmp.length() - 1));
                    }
                    
                    buf.append(tmp);
                    lines.addElement(buf.toString());
                    buf.setLength(0);
                    add = false;
                    firstLineOnPage = false;
                    newLine = false;
                    width = 0;
                }
                // push the whole word to the next line
                else
                {
                    add = false;
                    newLine = true;
                    // The word is read again on an empty line, where width is 0 and the hyphen
                    // split can place it.
                    pos -= word.length();
                }
            }
            // nether a newline, nor a super-long word, check if it will fit on this line
            // if it doesn't, add it to the next line
            else if(width + wordWidth - 1 > max)
            {    
                add = true;
                newLine = true;
            }
            // if it will fit, just add it to this line
            else
            {
                add = true;
                newLine = false;
            }

            if(newLine)
            {
                // The finished line never holds the current word. When add is also set, the word
                // starts the new line.
                lines.addElement(buf.toString());
                buf.setLength(0);
                width = 0;
                firstLineOnPage = false;
            }

            if(add)
            {
                buf.append(word);
                width += wordWidth;
            }
        }

        // get the last in there
        lines.addElement(buf.toString());

        t.lines = new String[lines.size()];
        lines.copyInto(t.lines);

        return t.lines;
    }

    /** Copies the word of 'str' that starts at 'pos' into 'word' and returns the position
    * after it, or -1 when 'pos' is past the end of 'str'.
    */
    private static int nextWord(String str, StringBuffer word, int pos)
    {
        if(pos >= str.length())
            return -1;

        word.setLength(0);

        do 
        {
            word.append(str.charAt(pos++));
        } while(pos < str.length() && 
                str.charAt(pos - 1) != ' ' && str.charAt(pos - 1) != '\n');

        // if the final character in the word is a newline, drop it from the word
        // and leave the pointer at the newline, so that it will always be isolated
        if(word.length() > 1 && str.charAt(pos - 1) == '\n')
        {
            pos--;
            word.setLength(word.length() - 1);
        }
        return pos;
    }
}
