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
   /**
    * Font constants: face 64 is FACE_PROPORTIONAL; style 0 is plain, 1 bold, 4 underlined; size 8
    * is small, 0 medium, 16 large.
    */
   public static TextMetrics smallPlain = new TextMetrics(Font.getFont(64, 0, 8));
   public static TextMetrics smallBold = new TextMetrics(Font.getFont(64, 1, 8));
   public static final TextMetrics mediumPlain;
   public static final TextMetrics mediumBold;
   public static final TextMetrics mediumUnderlined;

   static
   {
      new TextMetrics(Font.getFont(64, 4, 8));
      mediumPlain = new TextMetrics(Font.getFont(64, 0, 0));
      mediumBold = new TextMetrics(Font.getFont(64, 1, 0));
      mediumUnderlined = new TextMetrics(Font.getFont(64, 4, 0));
      new TextMetrics(Font.getFont(64, 0, 16));
   }

   private TextMetrics(Font font)
   {
      this.font = font;
      this.ascent = FontUtil.getAscent(font);
      FontUtil.getLeading(font);
      this.lineHeight = FontUtil.getInkHeight(font);
      this.descent = FontUtil.getDescent(font);
      this.extraSpacing = 0;
      // leading is lineHeight minus descent. When the ascent is 0, the bottom offset is added
      // to both.
      this.leading = this.lineHeight - this.descent;
      if (this.ascent == 0)
         this.extraSpacing = FontUtil.getBottomOffset(font);
      this.leading += this.extraSpacing;
      this.lineHeight += this.extraSpacing;

      FontUtil.countInkRows(font, "M");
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
