/*
 * Checks a floating message by its private fields and by pixels read back from the game's
 * offscreen frame: where it starts, how fast it rises, that it goes, and that one near the left
 * edge is kept on the screen.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MessageTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start();
    }

    private static int pixel(int x, int y) {
        int[] rgb = new int[1];
        // Reads one pixel of the frame image with alpha masked off, so it compares as plain RGB.
        GloftHARR.game.frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void messageRisesOverThePlayerAndGoes() throws Exception {
        GameRun.playUntil(() -> Game.player.message != null);
        MessageBubble message = Game.player.message;
        int y = GameRun.intField(message, "yPos") >> 8;
        assertEquals("80 pixels above the player, less the first frame's 2", 200 - 82, y);
        assertEquals("drawn on its dark backdrop", 0, pixel(Game.player.screenX - 20, y - 7));
        GameRun.frames(10);
        assertEquals("rises 2 pixels a frame", y - 20, GameRun.intField(message, "yPos") >> 8);
        GameRun.frames(20);
        assertNull("detached after its lifetime", Game.player.message);
        assertNotEquals("and no longer drawn where it would have risen to", 0, pixel(Game.player.screenX - 20, y - 67));
    }

    @Test
    public void messageAtTheEdgeStaysOnTheScreen() throws Exception {
        Sprite sprite = new Sprite();
        sprite.y = 120 << 8;
        MessageBubble message = MessageBubble.create(sprite, true, "At the very edge", 10, 0xFFFFFF);
        // Follows the frame's order, recycle and then drawAll, without running a whole frame.
        message.recycle();
        MessageBubble.drawAll();
        // The sprite's x is left at 0, so the expected value is half the width Font last measured.
        assertEquals(Font.getWidth() / 2, GameRun.intField(message, "screenX"));
    }
}
