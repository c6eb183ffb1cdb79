import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import org.microemu.app.Headless;

/**
 * Starts the game in the emulator with no window, stops its loop once the first story has opened
 * the conversation, then runs the game's own frames one at a time.
 */
class GameRun {
    static Game start() throws Exception {
        // Runs the MIDlet with no window, on the system class loader, so the game's classes are
        // the ones the tests read.
        Headless.main(new String[] { "--appclassloader", "system", "GloftHARR" });
        // Waits up to 200 x 20 ms = 4 s for the conversation to open.
        for (int i = 0; i < 200 && (Game.dialog == null || !Game.dialog.isActive()); i++) {
            Thread.sleep(20);
        }
        // From here only the tests' own frame() calls move the game; 200 ms outlasts a 66 ms
        // frame, so the loop is over.
        Game.pause();
        Thread.sleep(200);
        return GloftHARR.game;
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            GloftHARR.game.frame();
        }
    }

    /** Presses the 5 key and runs frames until something takes the press. */
    static void press() {
        GloftHARR.game.keyPressed(Canvas.KEY_NUM5);
        // A frame that takes the press clears 16416; 30 frames cap the wait.
        for (int i = 0; i < 30 && Game.isKeyPressed(16416); i++) {
            frames(1);
        }
    }

    /** Runs frames, pressing the key whenever a dialog waits for it, until the test holds. */
    static void playUntil(java.util.function.BooleanSupplier until) {
        // At most 2000 frames, then the test fails.
        for (int i = 0; i < 2000 && !until.getAsBoolean(); i++) {
            // A press lasts one frame here, so none is left over for the next dialog.
            Game.clearKey(16416);
            if (Game.player.inDialog) {
                GloftHARR.game.keyPressed(Canvas.KEY_NUM5);
            }
            frames(1);
        }
        if (!until.getAsBoolean()) {
            throw new AssertionError("the game never got there");
        }
    }

    /** A private field; unchecked, so that playUntil's conditions can read one. */
    static Object field(Object owner, String name) {
        try {
            // A Class reads a static field; anything else reads that object's field.
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int intField(Object owner, String name) {
        return (Integer) field(owner, name);
    }
}
