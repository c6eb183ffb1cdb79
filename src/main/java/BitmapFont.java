import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text: word wrap and drawing with the phone's own font, so there is no glyph art.
 * Lines are 13 + 2 = 15 pixels apart. Font and Graphics here are lcdui's.
 */
final class BitmapFont {
    private static final int HEIGHT = 13;
    private static final int SPACING = 2;
    private Font face = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int color = 0xFFFFFF;

    /**
     * Style 5 is the text, 4 a speaker's name.
     */
    final void setStyle(final int style) {
        // Any style but 4 gives the plain white face.
        this.face = Font.getFont(Font.FACE_PROPORTIONAL, (style == 4) ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.color = (style == 4) ? 0xFFD040 : 0xFFFFFF;
    }

    final int getHeight() {
        return BitmapFont.HEIGHT;
    }

    final int getSpacing() {
        return BitmapFont.SPACING;
    }

    static int lineHeight() {
        return BitmapFont.HEIGHT + BitmapFont.SPACING;
    }

    final int stringWidth(final String text) {
        return this.face.stringWidth(text);
    }

    /**
     * Breaks text from start into lines no wider than width: [0] is the line count, then each
     * line's start and end in text.
     */
    final short[] wrapText(final String text, final int width, int start) {
        final int length = text.length();
        // Every line takes at least one character, so 2 * length + 1 shorts always hold the count
        // and every start and end. Positions are stored as shorts, so they only fit up to 32767.
        final short[] layout = new short[2 * length + 1];
        while (start < length) {
            int end = start;
            int cut = -1;
            int w = 0;
            // w already counts the character that failed, so the loop stops with end at the first
            // character that would go past width.
            while (end < length && (w += this.face.charWidth(text.charAt(end))) <= width) {
                if (text.charAt(end) == ' ') {
                    cut = end;
                }
                ++end;
            }
            // Break at the last space that fits, unless the line ends at a space anyway; a word
            // wider than the line is cut.
            if (end < length && text.charAt(end) != ' ' && cut > start) {
                end = cut;
            }
            // A single character wider than width still makes a line of one, so the outer loop
            // always moves on.
            if (end == start) {
                ++end;
            }
            layout[2 * layout[0] + 1] = (short) start;
            layout[2 * layout[0] + 2] = (short) end;
            ++layout[0];
            start = end;
            // Spaces between lines belong to no line: "one two three" at the width of "one two"
            // gives {2, 0, 7, 8, 13}.
            while (start < length && text.charAt(start) == ' ') {
                ++start;
            }
        }
        return layout;
    }

    /**
     * Draws lineCount lines from firstLine, as one block placed at the anchor.
     */
    final void drawWrapped(final Graphics g, final String text, final short[] layout, final int x, int y, final int firstLine, int lineCount, final int anchor) {
        // Asking for more lines than remain draws only those there are.
        if (lineCount > layout[0] - firstLine) {
            lineCount = layout[0] - firstLine;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            // Centres the block: 3 lines of 15 pixels move y up 45 / 2 = 22.
            y -= lineCount * BitmapFont.lineHeight() / 2;
        }
        for (int i = 0; i < lineCount; ++i) {
            final int n = 2 * (firstLine + i);
            // The block is already centred, so each line is drawn at TOP in place of VCENTER.
            this.drawString(g, text.substring(layout[n + 1], layout[n + 2]), x, y + i * BitmapFont.lineHeight(), (anchor & ~Graphics.VCENTER) | Graphics.TOP);
        }
    }

    final void drawString(final Graphics g, final String text, final int x, int y, int anchor) {
        // The phone draws no text at VCENTER: it is drawn from half a line higher at TOP.
        if ((anchor & Graphics.VCENTER) != 0) {
            // HEIGHT / 2 is 6, so text centred on y is drawn from y - 6.
            y -= BitmapFont.HEIGHT / 2;
            // XOR clears VCENTER and sets TOP; a valid anchor never holds both.
            anchor ^= Graphics.VCENTER | Graphics.TOP;
        }
        g.setFont(this.face);
        g.setColor(this.color);
        g.drawString(text, x, y, anchor);
    }
}
