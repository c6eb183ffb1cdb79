/**
 * The messages' font. It measures and draws through a BitmapFont, so both share one piece of code;
 * the size of the last text measured is kept for everyone.
 */
final class Font {
    /**
     * Static, so the last measure through any Font sets the size every reader sees.
     */
    private static int width;
    private static int height;
    private final BitmapFont font;

    Font(final BitmapFont font) {
        this.font = font;
    }

    final void measure(final String text) {
        Font.width = this.font.stringWidth(text);
        // Always the 13-pixel line without spacing, whatever the text.
        Font.height = this.font.getHeight();
    }

    static int getWidth() {
        return Font.width;
    }

    static int getHeight() {
        return Font.height;
    }

    final int getColor() {
        return this.font.color;
    }

    final void setColor(final int color) {
        this.font.color = color;
    }

    final void drawString(final javax.microedition.lcdui.Graphics g, final String text, final int x, final int y, final int anchor) {
        this.font.drawString(g, text, x, y, anchor);
    }
}
