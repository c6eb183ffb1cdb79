import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Puts the game on the phone's display, full screen, drawn through a frame of w x h pixels.
 */
final class Platform {
    static void init(final MIDlet midlet, final Game game, final int w, final int h) {
        // A resume keeps the frame that is already there.
        if (game.frame == null || game.frame.getWidth() != w || game.frame.getHeight() != h) {
            game.frame = Image.createImage(w, h);
            // Both names get the new image's Graphics, so all drawing goes into the frame that
            // paint copies.
            Game.graphics = Graphics.screen = game.frame.getGraphics();
        }
        game.setFullScreenMode(true);
        // The game was given the MIDlet's own display.
        game.display.setCurrent(game);
    }
}
