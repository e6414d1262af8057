/*
 * Pairs a Font with metrics measured once through FontUtil. Shared small and medium proportional
 * instances are built when the class loads. The line height is the font's ink height, plus the
 * bottom offset when the reported ascent is 0. getHeightWithExtra returns that height, and screens
 * use it as the spacing between wrapped lines.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextMetrics
{
   private Font font;
   private int lineHeight;
   private int leading;
   private int extraSpacing;
   private int ascent;
   private int descent;
   public static TextMetrics smallPlain = new TextMetrics(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
   public static TextMetrics smallBold = new TextMetrics(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
   public static final TextMetrics mediumPlain;
   public static final TextMetrics mediumBold;
   public static final TextMetrics mediumUnderlined;

   static
   {
      mediumPlain = new TextMetrics(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      mediumBold = new TextMetrics(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      mediumUnderlined = new TextMetrics(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM));
   }

   private TextMetrics(Font font)
   {
      this.font = font;
      this.ascent = FontUtil.getAscent(font);
      this.lineHeight = FontUtil.getInkHeight(font);
      this.descent = FontUtil.getDescent(font);
      this.extraSpacing = 0;
      // leading is lineHeight minus descent. When the ascent is 0, the bottom offset is added
      // to both.
      this.leading = this.lineHeight - this.descent;
      // For example, an ink height of 14, descent 3, ascent 0 and bottom offset 2 give lineHeight
      // 16 and leading 13.
      if (this.ascent == 0)
         this.extraSpacing = FontUtil.getBottomOffset(font);
      this.leading += this.extraSpacing;
      this.lineHeight += this.extraSpacing;
   }

   public final Font getFont()
   {
      return this.font;
   }

   public final int getExtraSpacing()
   {
      return this.extraSpacing;
   }

   protected final int getAscent()
   {
      return this.ascent;
   }

   public final int getHeightWithExtra()
   {
      return this.lineHeight;
   }
}
