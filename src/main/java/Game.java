import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The game: its frame loop, keys, text lines, story table and the frame's drawing. Graphics here
 * is the project's own class, so the frame's lcdui Graphics is named in full.
 */
final class Game extends Canvas implements Runnable {
    static SpeechBubble dialog;
    static Actor player;
    /**
     * Index 3 is the dialog sheet.
     */
    static Viewport[] sprites = new Viewport[4];
    static javax.microedition.lcdui.Graphics graphics;
    static boolean fastForward;
    static int frameTime;
    static int[] storyIds;
    static byte[][][] storyScripts;
    static boolean storyFinished;
    static BitmapFont font;
    private static String[] texts;
    private static final Vector stories = new Vector();
    /**
     * A press stays seen until clearKey clears it, so a press between two frames is not lost.
     */
    private static int keys;
    private static int alphaColor;
    private static Thread thread;
    /**
     * Frames are at most about 15 a second; a slow frame only shortens the sleep.
     */
    private static final int FRAME_MS = 66;
    private GloftHARR midlet;
    final Display display;
    Image frame;
    private long lastFrame;

    Game(final GloftHARR midlet, final Display display) {
        this.midlet = midlet;
        this.display = display;
    }

    final void init() {
        Game.texts = Game.readLines("/texts.txt");
        Game.loadStories();
        Game.font = new BitmapFont();
        // Index 0 shares Game.font, so setStyle on Game.font changes it too; index 1 has its own
        // BitmapFont.
        Graphics.fonts = new Font[] { new Font(Game.font), new Font(new BitmapFont()) };
        Game.sprites[3] = new Viewport("dialog");
        Game.dialog = new SpeechBubble();
        Game.player = new Actor();
        // 8.8 fixed point: the player stands at pixel (160, 200).
        Game.player.x = 160 << 8;
        Game.player.y = 200 << 8;
        // Starts the first story in stories.txt, with param 0.
        Story.create(0, new int[] { Game.storyIds[0], 0 });
    }

    final void start() {
        // A second call while the loop runs starts no second thread.
        if (Game.thread == null) {
            Game.thread = new Thread(this);
            Game.thread.start();
        }
    }

    /**
     * The loop ends once it is no longer the game's thread.
     */
    static void pause() {
        // The loop sees this on its next check and ends after the current frame's sleep.
        Game.thread = null;
    }

    /**
     * notifyDestroyed has the phone call destroyApp again, and that second call finds no MIDlet.
     */
    final void quit() {
        Game.pause();
        if (this.midlet != null) {
            final GloftHARR midlet = this.midlet;
            this.midlet = null;
            midlet.notifyDestroyed();
        }
    }

    public final void run() {
        while (Game.thread == Thread.currentThread()) {
            final long start = System.currentTimeMillis();
            // Platform.init gives the frame just after start.
            if (Game.graphics != null) {
                this.frame();
                this.repaint();
                this.serviceRepaints();
            }
            // The time left of 66 ms; a frame that overran still sleeps at least 1 ms.
            final long wait = Game.FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep((wait > 1) ? wait : 1);
            } catch (final InterruptedException e) {
            }
        }
    }

    /**
     * One frame: the stories, the player and its message, the dialog, then the drawing.
     */
    final synchronized void frame() {
        final long now = System.currentTimeMillis();
        // The first frame counts as 0 ms, since there is no earlier one.
        Game.frameTime = (this.lastFrame == 0) ? 0 : (int) (now - this.lastFrame);
        this.lastFrame = now;
        Game.runStories();
        final Actor p = Game.player;
        // Fixed point to pixels, less the scroll of layer 0.
        p.screenX = (p.x >> 8) - Viewport.getScrollX(0);
        p.screenY = (p.y >> 8) - Viewport.getScrollY(0);
        if (p.message != null) {
            p.message.advance();
            // advance may detach the message, so it is checked again before recycle.
            if (p.message != null) {
                p.message.recycle();
            }
        }
        Game.dialog.update();
        Game.setColor(0x203048);
        // Clears the whole 320 x 240 frame before anything is drawn.
        Game.fillRect(0, 0, 320, 240);
        // The player is a plain placeholder box standing at its position.
        Game.setColor(0xC8B080);
        // The box's bottom centre is the player's position: 16 wide, 40 high.
        Game.fillRect(p.screenX - 8, p.screenY - 40, 16, 40);
        Game.dialog.render();
        // Messages are drawn last, over the dialog.
        MessageBubble.drawAll();
    }

    protected final void paint(final javax.microedition.lcdui.Graphics g) {
        if (this.frame != null) {
            // 20 is TOP | LEFT.
            g.drawImage(this.frame, 0, 0, 20);
        }
    }

    /**
     * The 5 key and the fire/select key are the two confirm bits of 16416.
     */
    protected final void keyPressed(final int keyCode) {
        if (keyCode == Canvas.KEY_NUM5) {
            Game.keys |= 0x20;
        } else if (this.getGameAction(keyCode) == Canvas.FIRE) {
            Game.keys |= 0x4000;
        }
    }

    static boolean isKeyPressed(final int mask) {
        return (Game.keys & mask) != 0;
    }

    static void clearKey(final int mask) {
        Game.keys &= ~mask;
    }

    /**
     * Each story with a script runs command step for commandLengths[step] frames, then the next.
     */
    private static void runStories() {
        for (int i = 0; i < Game.stories.size(); ++i) {
            final Story story = (Story) Game.stories.elementAt(i);
            final StoryData data = story.storyData;
            if (data == null || data.done) {
                continue;
            }
            // A command runs once, on the first frame of its step.
            if (data.counter == 0) {
                Game.command(Game.storyScripts[data.scriptIndex][data.step]);
            } else if (Game.player.inDialog) {
                // The frames do not run out while the dialog waits for the player's key.
                continue;
            }
            // A step of length 0 or 1 lasts a single frame.
            if (++data.counter >= data.commandLengths[data.step]) {
                data.counter = 0;
                // After the last step the story finishes and releases, and is skipped from then
                // on.
                if (++data.step == data.commandLengths.length) {
                    data.done = true;
                    story.finish();
                    story.release();
                }
            }
        }
    }

    /**
     * The first byte picks the command and the bytes up to the length are its arguments.
     */
    private static void command(final byte[] c) {
        switch (c[0]) {
            case 0: {
                // Every argument is masked with 0xFF, since byte is signed: a stored 200 reads as
                // 200, not -56.
                Game.dialog.initialize(null, Game.font, false, c[1] & 0xFF, c[2] & 0xFF, c[3] & 0xFF, false);
                break;
            }
            case 1: {
                Game.dialog.configure(Game.player, Game.font, c[3] != 0, c[1] & 0xFF, c[2] & 0xFF, c[4] & 0xFF);
                break;
            }
            case 2: {
                Game.dialog.initialize(null, Game.font, false, c[1] & 0xFF, c[1] & 0xFF, c[2] & 0xFF, true);
                break;
            }
            case 3: {
                // Bytes 3, 4 and 5 pack high to low into one 24-bit value: 255 0 128 gives
                // 0xFF0080.
                Game.player.message = MessageBubble.create(Game.player, true, Game.getText(c[1] & 0xFF), c[2] & 0xFF, (c[3] & 0xFF) << 16 | (c[4] & 0xFF) << 8 | (c[5] & 0xFF));
                break;
            }
        }
    }

    static void addStory(final Story story) {
        Game.stories.addElement(story);
    }

    static String getText(final int index) {
        // An index past the table gives null rather than throwing.
        return (index < Game.texts.length) ? Game.texts[index] : null;
    }

    /**
     * A panel goes on from the furthest line it has reached: setIndex moves pos on while index
     * stays behind.
     */
    static int nextTextIndex(final int index, final int pos) {
        return (pos > index) ? pos : index;
    }

    /**
     * A short placeholder tone; a phone that can't play it stays silent.
     */
    static void playSound(final int sound) {
        try {
            // Note sound + 40 on the MIDI scale, 80 ms long, at volume 60.
            Manager.playTone(sound + 40, 80, 60);
        } catch (final MediaException e) {
        }
    }

    static void setColor(final int color) {
        Graphics.setColor(color);
    }

    static void fillRect(final int x, final int y, final int w, final int h) {
        Graphics.fillRect(Game.graphics, x, y, w, h);
    }

    static void drawRect(final int x, final int y, final int w, final int h) {
        Game.graphics.drawRect(x, y, w, h);
    }

    static void setAlphaColor(final int color) {
        Game.alphaColor = color;
    }

    /**
     * Draws the alpha colour over what is there.
     */
    static void fillAlphaRect(final javax.microedition.lcdui.Graphics g, final int x, final int y, final int w, final int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        final int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = Game.alphaColor;
        }
        // An image with alpha blends on every phone; the emulator's drawRGB only overwrites.
        g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, 20);
    }

    /**
     * The lines of a UTF-8 text resource.
     */
    static String[] readLines(final String name) {
        final String text;
        try {
            final InputStream in = Game.class.getResourceAsStream(name);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoded as a whole, so a multi-byte character split across two reads stays intact.
            text = new String(out.toByteArray(), "UTF-8");
        } catch (final IOException e) {
            throw new RuntimeException(e.toString());
        }
        final Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // Both \n and \r\n end a line; a final newline adds no empty last line, while empty
            // lines between are kept.
            lines.addElement(text.substring(start, (end > start && text.charAt(end - 1) == '\r') ? end - 1 : end));
            start = end + 1;
        }
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * The whole numbers of a line, each one byte.
     */
    static byte[] parseBytes(final String line) {
        // A line never has more numbers than characters.
        final byte[] bytes = new byte[line.length()];
        int count = 0;
        int value = -1;
        // One step past the end acts as a separator, so a number that ends the line is kept.
        for (int i = 0; i <= line.length(); ++i) {
            final char c = (i < line.length()) ? line.charAt(i) : ' ';
            if (c >= '0' && c <= '9') {
                // Any non-digit separates numbers and '-' is not read, so "-5" gives 5; values
                // over 255 wrap in the cast: 300 gives 44.
                value = ((value < 0) ? 0 : value * 10) + (c - '0');
            } else if (value >= 0) {
                bytes[count++] = (byte) value;
                value = -1;
            }
        }
        final byte[] result = new byte[count];
        System.arraycopy(bytes, 0, result, 0, count);
        return result;
    }

    /**
     * stories.txt: "= id" starts a story and each line after it is one command's bytes; lines
     * starting with '#' are notes.
     */
    private static void loadStories() {
        final String[] lines = Game.readLines("/stories.txt");
        final Vector ids = new Vector();
        final Vector scripts = new Vector();
        for (int i = 0; i < lines.length; ++i) {
            final String line = lines[i].trim();
            // Command lines must come after an '=' line; before one there is no list to add them
            // to.
            if (line.startsWith("=")) {
                ids.addElement(new Integer(Integer.parseInt(line.substring(1).trim())));
                scripts.addElement(new Vector());
            } else if (line.length() > 0 && !line.startsWith("#")) {
                ((Vector) scripts.lastElement()).addElement(Game.parseBytes(line));
            }
        }
        Game.storyIds = new int[ids.size()];
        Game.storyScripts = new byte[ids.size()][][];
        for (int i = 0; i < Game.storyIds.length; ++i) {
            Game.storyIds[i] = ((Integer) ids.elementAt(i)).intValue();
            final Vector commands = (Vector) scripts.elementAt(i);
            Game.storyScripts[i] = new byte[commands.size()][];
            commands.copyInto(Game.storyScripts[i]);
        }
    }
}
