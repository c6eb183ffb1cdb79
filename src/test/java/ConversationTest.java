/*
 * Steps through the first story's conversation one key press at a time, reading private fields to
 * check which panel speaks and how far each has got, then checks BitmapFont's word wrap on its
 * own.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConversationTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start();
    }

    private static int pos(SpeechBubble bubble) throws Exception {
        return GameRun.intField(bubble, "pos");
    }

    @Test
    public void firstStoryConversation() throws Exception {
        SpeechBubble top = Game.dialog;
        assertTrue(Game.player.inDialog);
        // press runs frames only until the press is taken, so each assertion sees the state just
        // after one press.
        GameRun.press();
        assertEquals("a plain line stays in the top panel", 1, pos(top));
        GameRun.press();
        // The bottom panel is reached through the top bubble's next field.
        SpeechBubble bottom = (SpeechBubble) GameRun.field(top, "next");
        assertEquals("the bottom speaker gets the bottom panel", 2, pos(bottom));
        assertEquals(150, GameRun.intField(bottom, "offsetY"));
        GameRun.press();
        assertEquals("the turn goes back to the top panel", 3, pos(top));
        assertFalse("the short plain line keeps the portrait, which is the same", (Boolean) GameRun.field(top, "closing"));
        GameRun.press();
        assertEquals("a long line scrolls 3 lines", 3, GameRun.intField(top, "scrollOffset"));
        GameRun.press();
        assertTrue("a new portrait closes the panel", (Boolean) GameRun.field(top, "closing"));
        GameRun.frames(1);
        assertEquals("and reopens it on the new line", 4, pos(top));
        assertTrue(Game.player.inDialog);
        GameRun.press();
        GameRun.frames(6);
        assertFalse("both slide out after the last line", top.isActive() || bottom.isActive());
        assertFalse(Game.player.inDialog);
    }

    @Test
    public void wrapTextBreaksAtSpaces() {
        BitmapFont font = new BitmapFont();
        String text = "one two three";
        short[] layout = font.wrapText(text, font.stringWidth("one two"), 0);
        // The first line fits "one two", 0 to 7; the space at 7 is skipped, so the second line is
        // 8 to 13.
        assertArrayEquals(new short[] { 2, 0, 7, 8, 13 }, java.util.Arrays.copyOf(layout, 5));
        layout = font.wrapText("aaaaaaaa", font.stringWidth("aaaa"), 0);
        // With no space, each line ends where the width ran out: 0 to 4, then 4 to 8.
        assertArrayEquals("a word wider than the line is cut", new short[] { 2, 0, 4, 4, 8 }, java.util.Arrays.copyOf(layout, 5));
    }
}
