import javax.microedition.lcdui.Image;

/**
 * An animated sprite of a sheet. A sheet is a Viewport loaded by name: the table /name.txt has a
 * line an animation with its frame count and the point of a frame that is drawn at the position,
 * and /nameN.png holds animation N's frames side by side.
 */
final class Viewport {
    /**
     * The camera's scroll of each layer; nothing scrolls the one layer, so it stays 0.
     */
    private static final int[] scrollX = new int[1];
    private static final int[] scrollY = new int[1];
    /**
     * Each animation frame shows for 150 ms.
     */
    private static final int FRAME_TIME = 150;
    private Image[] strips;
    private byte[][] table;
    private int animation = -1;
    private int loops;
    private int frame;
    private int time;
    int x;
    int y;

    Viewport(final String name) {
        final String[] lines = Game.readLines(new StringBuffer().append('/').append(name).append(".txt").toString());
        final java.util.Vector rows = new java.util.Vector();
        for (int i = 0; i < lines.length; ++i) {
            if (lines[i].length() > 0 && !lines[i].startsWith("#")) {
                rows.addElement(Game.parseBytes(lines[i]));
            }
        }
        this.table = new byte[rows.size()][];
        rows.copyInto(this.table);
        this.strips = new Image[this.table.length];
        for (int i = 0; i < this.table.length; ++i) {
            // An animation with 0 frames has no image to load.
            if (this.table[i][0] > 0) {
                try {
                    // Animation 2 of the sheet "dialog" is /dialog2.png.
                    this.strips[i] = Image.createImage(new StringBuffer().append('/').append(name).append(i).append(".png").toString());
                } catch (final java.io.IOException e) {
                    throw new RuntimeException(e.toString());
                }
            }
        }
    }

    /**
     * Shares the sheet's images and table; its animation starts at -1, so setAnimation must come
     * before update or draw.
     */
    Viewport(final Viewport sheet, final int x, final int y) {
        this.strips = sheet.strips;
        this.table = sheet.table;
        this.x = x;
        this.y = y;
    }

    static int getScrollX(final int layer) {
        return Viewport.scrollX[layer];
    }

    static int getScrollY(final int layer) {
        return Viewport.scrollY[layer];
    }

    /**
     * A negative loops plays the animation over and over; otherwise it stops on its last frame.
     * Setting the animation that already plays leaves its frame alone.
     */
    final void setAnimation(final int animation, final int loops) {
        this.loops = loops;
        if (this.animation != animation) {
            this.animation = animation;
            this.setFrame(0);
        }
    }

    final void setFrame(final int frame) {
        this.frame = frame;
        this.time = 0;
    }

    final void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    final void update(final int ms) {
        // With animation still -1 this index throws, so setAnimation comes first.
        final int frames = this.table[this.animation][0];
        this.time += ms;
        // Whole frames elapsed, with the rest carried over: 400 ms from 0 moves on 2 frames and
        // keeps 100 ms.
        this.frame += this.time / Viewport.FRAME_TIME;
        this.time %= Viewport.FRAME_TIME;
        if (this.frame >= frames) {
            // Of 5 frames, a looping frame 7 wraps to 2; otherwise it holds on frame 4.
            this.frame = (this.loops < 0) ? this.frame % frames : frames - 1;
        }
    }

    final void draw() {
        final Image strip = this.strips[this.animation];
        final byte[] row = this.table[this.animation];
        // Frames are equal-width slices of the strip; row[1] and row[2] are read as 0..255, and
        // that point of the frame lands on x, y.
        final int w = strip.getWidth() / row[0];
        // 0 is TRANS_NONE; 20 is TOP | LEFT.
        Game.graphics.drawRegion(strip, this.frame * w, 0, w, strip.getHeight(), 0, this.x - (row[1] & 0xFF), this.y - (row[2] & 0xFF), 20);
    }
}
