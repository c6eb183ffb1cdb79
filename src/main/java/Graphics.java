/**
 * The frame's drawing as the sprites reach it. screen is the frame's lcdui Graphics, the same
 * object as Game.graphics, and Game's setColor and fillRect come here.
 */
final class Graphics {
    /**
     * Set by Platform.init along with Game.graphics, whenever the frame image is made.
     */
    static javax.microedition.lcdui.Graphics screen;
    /**
     * Index 1 is the floating messages' font.
     */
    static Font[] fonts;

    static void setColor(final int color) {
        // The colour goes to screen only; fillRect on another g uses that g's own colour.
        Graphics.screen.setColor(color);
    }

    static void fillRect(final javax.microedition.lcdui.Graphics g, final int x, final int y, final int w, final int h) {
        g.fillRect(x, y, w, h);
    }
}
