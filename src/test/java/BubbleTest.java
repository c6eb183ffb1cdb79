/*
 * Drives the headless game through GameRun and checks the shared dialog bubble by its private
 * fields: how it grows, scrolls, shrinks or fades, and when it closes. Both tests use the one game
 * started for the class, so the name order matters: the second relies on the first having already
 * played part of the story.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first test plays the story's bubble and centered panel; the second one runs after the story. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BubbleTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start();
    }

    /**
     * Runs one frame at a time while the dialog is active, capped at 500 so a bubble that never
     * closes fails the assertion instead of hanging; the timing tests compare the returned count.
     */
    private static int framesUntilClosed() {
        int frames = 0;
        while (Game.dialog.isActive() && frames < 500) {
            GameRun.frames(1);
            frames++;
        }
        assertFalse("it closes", Game.dialog.isActive());
        return frames;
    }

    @Test
    public void bubbleOverThePlayerThenCenteredPanel() throws Exception {
        SpeechBubble bubble = Game.dialog;
        // Presses through any dialog that holds the player until the bubble is open and anchored
        // at the player.
        GameRun.playUntil(() -> bubble.isActive() && Game.player.equals(GameRun.field(bubble, "anchor")));
        GameRun.frames(2);
        assertEquals("it grows in 20 pixels a frame", 60, GameRun.intField(bubble, "slide"));
        GameRun.playUntil(() -> (Integer) GameRun.field(bubble, "scrollOffset") == 2);
        GameRun.playUntil(() -> (Integer) GameRun.field(bubble, "pos") == 6);
        // opening is read with the class as owner, so it is a static field shared by all bubbles.
        GameRun.playUntil(() -> !(Boolean) GameRun.field(SpeechBubble.class, "opening"));
        assertEquals("a narrow one shrinks 20 pixels a frame", 90, GameRun.intField(bubble, "slide"));
        framesUntilClosed();

        GameRun.playUntil(() -> bubble.isActive());
        assertTrue((Boolean) GameRun.field(bubble, "centered"));
        assertTrue("it waits for the key", Game.player.inDialog);
        GameRun.frames(300);
        assertTrue(bubble.isActive());
        GameRun.press();
        assertFalse(bubble.isActive() || Game.player.inDialog);
    }

    @Test
    public void wideBubbleFadesAndTimedPanelCloses() throws Exception {
        GameRun.playUntil(() -> Game.storyFinished);
        Game.dialog.configure(Game.player, Game.font, true, 6, 6, 5);
        GameRun.playUntil(() -> !(Boolean) GameRun.field(SpeechBubble.class, "opening"));
        assertEquals("a wide one fades out, 10 alpha steps a frame from 170", 16, framesUntilClosed());
        // The same call story command 2 makes, with 7 as both text indices and 20 where that
        // command puts its second byte.
        Game.dialog.initialize(null, Game.font, false, 7, 7, 20, true);
        assertFalse(Game.player.inDialog);
        assertEquals(21, framesUntilClosed());
    }
}
