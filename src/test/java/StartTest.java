/*
 * Starts the real MIDlet in the headless emulator and checks that the frame loop runs, stops on
 * pause, runs again on resume with the same Game, and stops for good on destroy, judging each by
 * whether a key press gets taken.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class StartTest {
    /** A press stays until a frame takes it, so a press that stays means no frame ran. */
    private static boolean framesRun(Game game) throws InterruptedException {
        game.keyPressed(Canvas.KEY_NUM5);
        for (int i = 0; i < 50 && Game.isKeyPressed(16416); i++) {
            Thread.sleep(20);
        }
        boolean taken = !Game.isKeyPressed(16416);
        // A press no frame took is cleared, so the next check cannot count it.
        Game.clearKey(16416);
        return taken;
    }

    @Test
    public void startPauseResumeAndExit() throws Exception {
        Headless.main(new String[] { "--appclassloader", "system", "GloftHARR" });
        GloftHARR midlet = (GloftHARR) MIDletBridge.getCurrentMIDlet();
        Game game = GloftHARR.game;
        assertTrue("the frame loop runs", framesRun(game));
        midlet.pauseApp();
        // The loop sees the cleared thread only at its next turn, up to one frame's sleep later.
        Thread.sleep(200);
        assertFalse("paused", framesRun(game));
        midlet.startApp();
        assertSame("the same Game goes on", game, GloftHARR.game);
        assertTrue("resumed", framesRun(game));
        midlet.destroyApp(true);
        Thread.sleep(200);
        assertFalse("ended", framesRun(game));
    }
}
