/*
 * Checks a story's life and its table: the first story runs every step to its end and is released,
 * and Story.create reads command lengths and parameters, or leaves the data null for an id it does
 * not know.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

public class StoryTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start();
    }

    private static Vector<?> stories() throws Exception {
        // stories is a private static Vector, so the class itself is passed as the owner.
        return (Vector<?>) GameRun.field(Game.class, "stories");
    }

    @Test
    public void firstStoryRunsToItsEnd() throws Exception {
        Story first = (Story) stories().elementAt(0);
        StoryData data = first.storyData;
        GameRun.playUntil(() -> Game.storyFinished);
        assertTrue(data.done);
        assertNull("released", first.storyData);
        assertNull(data.commandLengths);
        assertEquals(0x8000, first.flags);
    }

    @Test
    public void createReadsTheTable() throws Exception {
        Story story = Story.create(0, new int[] { 100, 7 });
        assertArrayEquals("the last two bytes of each command", new int[] { 10, 200, 10, 40 }, story.storyData.commandLengths);
        assertEquals(7, story.storyData.param);
        assertEquals(0, story.storyData.step);
        story.release();

        Story unknown = Story.create(0, new int[] { 99, 0 });
        assertNull(unknown.storyData);
        // The story is still in Game's list; runStories skips it because its data is null.
        assertTrue("still registered", stories().contains(unknown));

        assertArrayEquals(new int[] { 5, 0, 1, 2, 3 }, Story.create(1, new int[] { 5, 0, 1, 2, 3, 4 }).params);
        Story other = Story.create(1, new int[] { 5, 1, 1, 2, 3 });
        assertNull(other.params);
        assertNull(other.storyData);
    }
}
