/**
 * Builds story entries from an int array according to type and registers each one with
 * Game.addStory. For type 0 it looks up params[0] in Game.storyIds and, on a match, prepares a
 * StoryData for that script, recording the 16-bit value that ends each entry. When there is no
 * match, storyData stays null. finish marks a story done, and release frees its data.
 */
final class Story {
    StoryData storyData;
    int[] params;
    int flags;
    int type;
    
    public static Story create(final int type, final int[] array) {
        int n = -1;
        final Story story = new Story();
        story.type = type;
        // Both type 1 cases leave the labelled block, so they never fall into case 0; a nonzero
        // array[1], or any other type, leaves params null.
        dispatch: {
            switch (story.type) {
            case 1: {
                switch (array[1]) {
                default: {
                    break dispatch;
                }
                case 0: {
                    story.params = new int[5];
                    System.arraycopy(array, 0, story.params, 0, 5);
                    break dispatch;
                }
                }
            }
            case 0: {
                story.params = new int[2];
                story.params[0] = array[0];
                story.params[1] = array[1];
                story.storyData = new StoryData();
                final StoryData storyData = story.storyData;
                final int n2 = story.params[0];
                int i = 0;
                // Without a match n stays -1, which skips setup and drops storyData.
                while (i < Game.storyIds.length) {
                    if (Game.storyIds[i] == n2) {
                        storyData.id = n2;
                        n = i;
                        break;
                    }
                    ++i;
                }
                setup: {
                    if (n >= 0) {
                        storyData.param = story.params[1];
                        storyData.step = -1;
                        storyData.done = false;
                        final byte[][] array2 = Game.storyScripts[n];
                        storyData.commandLengths = new int[array2.length];
                        int j = 0;
                        while (j < array2.length) {
                            final byte[] array3 = array2[j];
                            // the last two bytes of each entry hold a little-endian 16-bit value
                            storyData.commandLengths[j] = ((array3[array3.length - 2] & 0xFF) + ((array3[array3.length - 1] & 0xFF) << 8));
                            ++j;
                        }
                        storyData.scriptIndex = n;
                        storyData.step = 0;
                        storyData.counter = 0;
                        break setup;
                    }
                    story.storyData = null;
                }
                break;
            }
            }
        }
        // Every story is registered here, including one whose storyData or params are null.
        Game.addStory(story);
        return story;
    }
    
    public final void finish() {
        // Bit 0x8000 marks this story as finished, and the global Game.storyFinished is set as
        // well.
        this.flags |= 0x8000;
        Game.storyFinished = true;
    }
    
    public final void release() {
        // Nulling the field after release makes any further call do nothing.
        if (this.storyData != null) {
            this.storyData.release();
            this.storyData = null;
        }
    }
}
