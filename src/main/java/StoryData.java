/**
 * A running story's state: its script, the step it is on and the frames counted in that step.
 */
final class StoryData {
    int id;
    int param;
    int step;
    boolean done;
    int[] commandLengths;
    int scriptIndex;
    int counter;

    final void release() {
        // runStories releases only after done is set and skips done stories, so it never reads the
        // null lengths.
        this.commandLengths = null;
    }
}
