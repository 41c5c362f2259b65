/*
 * Renders text from three PNG glyph sheets (small, medium and large), each laid out as a grid of
 * ten cells per row. drawString first sums per-character advances from charWidth to place the
 * string by its alignment. It then looks up each character's grid cell with charIndex, clips the
 * Graphics to that one cell and draws the whole sheet offset so only that cell shows. The sheets
 * and cell sizes are static state, set once at class initialization and shared by every call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    public static Image smallFont;
    public static Image mediumFont;
    public static Image largeFont;
    /**
     * Cell sizes in pixels of one glyph in each sheet; drawString uses them for the clip rectangle
     * and to step through the grid, while the pen advance comes from charWidth instead.
     */
    public static int smallCharWidth;
    public static int smallCharHeight;
    public static int mediumCharWidth;
    public static int mediumCharHeight;
    public static int largeCharWidth;
    public static int largeCharHeight;
    
    static {
        BitmapFont.smallCharWidth = 7;
        BitmapFont.smallCharHeight = 8;
        BitmapFont.mediumCharWidth = 9;
        BitmapFont.mediumCharHeight = 12;
        BitmapFont.largeCharWidth = 15;
        BitmapFont.largeCharHeight = 13;
        // Sheets load in order; if any load throws, the exception is swallowed and that sheet and
        // any after it stay null.
        try {
            BitmapFont.smallFont = Image.createImage("/Chars/SmallChars.png");
            BitmapFont.mediumFont = Image.createImage("/Chars/MediumChars.png");
            BitmapFont.largeFont = Image.createImage("/Chars/LargeChars.png");
        }
        catch (Exception ex) {}
    }
    
    BitmapFont() {
    }
    
    /**
     * Draws a string using bitmap characters.
     * type: 1 small, 2 medium, otherwise large
     * align: 0 left, 1 centered, otherwise right
     */
    static final void drawString(final Graphics g, final String s, int x, final int y, final int type, final int align) {
        // For align 2 the start point moves one pixel left before the width pass.
        if (align == 2) {
            x--;
        }
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        // The first pass only measures: x ends at startX plus the total advance of the string,
        // which the branches below turn into the left edge.
        final int startX = x;
        for (int index = 0; index < s.length(); ++index) {
            x += charWidth(s.charAt(index), type);
        }
        if (align == 0) {
            x = startX;
        }
        else if (align == 1) {
            // E.g. small "HI" sums 5 + 5 = 10, so a centered string starts at startX - 5 and a
            // right-aligned one at startX - 10.
            x = startX - (x - startX) / 2;
        }
        else {
            x = startX - (x - startX);
        }
        for (int i = 0; i < s.length(); ++i) {
            final int glyph = charIndex(s.charAt(i));
            final int advance = charWidth(s.charAt(i), type);
            // The clip is the full cell, not the advance, and it replaces the caller's clip rather
            // than intersecting with it.
            if (type == 1) {
                g.setClip(x, y, BitmapFont.smallCharWidth, BitmapFont.smallCharHeight);
            }
            else if (type == 2) {
                g.setClip(x, y, BitmapFont.mediumCharWidth, BitmapFont.mediumCharHeight);
            }
            else {
                g.setClip(x, y, BitmapFont.largeCharWidth, BitmapFont.largeCharHeight);
            }
            // Row is glyph / 10 and column glyph % 10; the whole sheet is drawn shifted so that
            // cell lands at x, y. E.g. 'M' (12) is row 1, column 2, so the small sheet goes at x -
            // 14, y - 8.
            final int row = glyph / 10;
            if (type == 1) {
                g.drawImage(BitmapFont.smallFont, x - (glyph - row * 10) * BitmapFont.smallCharWidth, y - BitmapFont.smallCharHeight * row, Graphics.TOP | Graphics.LEFT);
            }
            else if (type == 2) {
                // E.g. medium 'Z' (25) is row 2, column 5, so its sheet goes at x - 45, y - 24.
                g.drawImage(BitmapFont.mediumFont, x - (glyph - row * 10) * BitmapFont.mediumCharWidth, y - BitmapFont.mediumCharHeight * row, Graphics.TOP | Graphics.LEFT);
            }
            else {
                g.drawImage(BitmapFont.largeFont, x - (glyph - row * 10) * BitmapFont.largeCharWidth, y - BitmapFont.largeCharHeight * row, Graphics.TOP | Graphics.LEFT);
            }
            // Steps by the proportional width, which can be narrower than the cell, e.g. 3 for
            // small '.' against a cell width of 7.
            x += advance;
        }
        // The earlier clip is restored afterwards.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Returns the pen advance in pixels of c for font type 1, 2 or 3; unlisted characters fall
     * back to 5, 8 and 12 respectively, and any other type gives 0 for every character. Letters
     * are matched in both cases.
     */
    static final int charWidth(final char c, final int type) {
        if (type == 1) {
            // Tests run in order and the first match wins.
            if (c == '?') {
                return 5;
            }
            if (c == ',') {
                return 2;
            }
            if (c == 'M' || c == 'm' || c == 'W' || c == 'w' || c == '&' || c == '*' || c == '#') {
                return 7;
            }
            if (c == '(' || c == ')' || c == '!' || c == ' ') {
                return 4;
            }
            if (c == '1' || c == ';' || c == '.' || c == '\'') {
                return 3;
            }
            if (c == 'Q' || c == 'q' || c == 'R' || c == 'r' || c == 'S' || c == 's' || c == '4' || c == '/' || c == '-') {
                return 6;
            }
            return 5;
        }
        else if (type == 2) {
            if (c == 'I' || c == 'i') {
                return 6;
            }
            if (c == 'R' || c == 'r' || c == 'S' || c == 's' || c == '?') {
                return 7;
            }
            if (c == '#' || c == '*' || c == '&' || c == 'w' || c == 'W') {
                return 9;
            }
            if (c == ';' || c == '.' || c == '!' || c == '\'') {
                return 4;
            }
            if (c == '(' || c == ')' || c == '1' ||  c == ',') {
                return 5;
            }
            return 8;
        }
        else if (type == 3) {
            if (c == '*') {
                return 13;
            }
            if (c == '\'') {
                return 5;
            }
            if (c == '/') {
                return 9;
            }
            if (c == '(' || c == ')') {
                return 8;
            }
            if (c == ';' || c == '.' || c == '!' || c == ',' || c == ' ') {
                return 6;
            }
            if (c == 'M' || c == 'm' || c == 'W' || c == 'w' || c == '&' || c == '#') {
                return 15;
            }
            if (c == 'U' || c == 'u' || c == 'S' || c == 's' || c == 'E' || c == 'e' || c == 'F' || c == 'f' || c == 'L' || c == 'l' || c == 'Y' || c == 'y' || c == 'Z' || c == 'z' || c == '2' || c == '3' || c == '4' || c == '5' || c == '7' || c == '?') {
                return 11;
            }
            return 12;
        }
        else {
            return 0;
        }
    }
    
    /**
     * Maps c to its cell number in the glyph sheets: letters A to Z, in either case, to 0-25,
     * digits '1' to '9' to 26-34, '0' to 35, then punctuation to 36-49. drawString divides the
     * number by 10 for the row and takes the remainder as the column. Both quote marks share cell
     * 43.
     */
    static final int charIndex(final char c) {
        if (c == 'A' || c == 'a') {
            return 0;
        }
        if (c == 'B' || c == 'b') {
            return 1;
        }
        if (c == 'C' || c == 'c') {
            return 2;
        }
        if (c == 'D' || c == 'd') {
            return 3;
        }
        if (c == 'E' || c == 'e') {
            return 4;
        }
        if (c == 'F' || c == 'f') {
            return 5;
        }
        if (c == 'G' || c == 'g') {
            return 6;
        }
        if (c == 'H' || c == 'h') {
            return 7;
        }
        if (c == 'I' || c == 'i') {
            return 8;
        }
        if (c == 'J' || c == 'j') {
            return 9;
        }
        if (c == 'K' || c == 'k') {
            return 10;
        }
        if (c == 'L' || c == 'l') {
            return 11;
        }
        if (c == 'M' || c == 'm') {
            return 12;
        }
        if (c == 'N' || c == 'n') {
            return 13;
        }
        if (c == 'O' || c == 'o') {
            return 14;
        }
        if (c == 'P' || c == 'p') {
            return 15;
        }
        if (c == 'Q' || c == 'q') {
            return 16;
        }
        if (c == 'R' || c == 'r') {
            return 17;
        }
        if (c == 'S' || c == 's') {
            return 18;
        }
        if (c == 'T' || c == 't') {
            return 19;
        }
        if (c == 'U' || c == 'u') {
            return 20;
        }
        if (c == 'V' || c == 'v') {
            return 21;
        }
        if (c == 'W' || c == 'w') {
            return 22;
        }
        if (c == 'X' || c == 'x') {
            return 23;
        }
        if (c == 'Y' || c == 'y') {
            return 24;
        }
        if (c == 'Z' || c == 'z') {
            return 25;
        }
        // Digits start at '1', so '0' comes last at 35, which is row 3, column 5.
        if (c == '1') {
            return 26;
        }
        if (c == '2') {
            return 27;
        }
        if (c == '3') {
            return 28;
        }
        if (c == '4') {
            return 29;
        }
        if (c == '5') {
            return 30;
        }
        if (c == '6') {
            return 31;
        }
        if (c == '7') {
            return 32;
        }
        if (c == '8') {
            return 33;
        }
        if (c == '9') {
            return 34;
        }
        if (c == '0') {
            return 35;
        }
        if (c == ':') {
            return 36;
        }
        if (c == '-') {
            return 37;
        }
        if (c == '(') {
            return 38;
        }
        if (c == ')') {
            return 39;
        }
        if (c == '.') {
            return 40;
        }
        if (c == '/') {
            return 41;
        }
        if (c == '&') {
            return 42;
        }
        if (c == '\"' || c == '\'') {
            return 43;
        }
        if (c == ' ') {
            return 44;
        }
        if (c == '!') {
            return 45;
        }
        if (c == ',') {
            return 46;
        }
        if (c == '?') {
            return 47;
        }
        if (c == '*') {
            return 48;
        }
        if (c == '#') {
            return 49;
        }
        // Any other character, e.g. '@', draws cell 44, the same as a space, while its advance
        // comes from charWidth's default.
        return 44;
    }
}
