/**
 * Runs a dialog box in one of three modes picked by initialize: a centered box, a bubble above an
 * Actor, or a panel at the top or bottom of the screen. Game text lines from pos up to maxIndex
 * are wrapped by the BitmapFont and paged through scrollOffset. render and update run every frame,
 * and update decides when to scroll, move to the next line or close. Panels chain through next
 * when a line asks for the other position, and the ready flag passes the turn between them. The
 * static opening flag and the static sprites are shared by all bubbles.
 */
final class SpeechBubble {
    /**
     * Width of the centered box, which is drawn from x 20 and so ends at 300.
     */
    private static int panelWidth = 280;
    private Actor anchor = null;
    private BitmapFont renderer = null;
    private SpeechBubble next = null;
    /**
     * Updates to wait before a timed advance; 0 makes paging wait for key mask 16416 instead, as
     * isInstant reports.
     */
    private int hold = 0;
    private int tick = 0;
    /**
     * First wrapped line drawn; it moves by 2 or 4 lines for actor bubbles and by 3 for panels.
     */
    private int scrollOffset = 0;
    /**
     * Shared by all bubbles: true while they are showing, and false once any of them starts
     * closing, which sends every bubble into its closing animation.
     */
    private static boolean opening = false;
    /**
     * Animation progress: it grows to the box width for actor bubbles and runs from -50 to 10 for
     * panels.
     */
    private int slide = 0;
    private int maxIndex;
    /**
     * pos is the line on screen; index names the line examined on advance, one past the line
     * returned by Game.nextTextIndex.
     */
    private int index;
    private int pos;
    private boolean wide = false;
    /**
     * Result of wrapText; element 0 is the wrapped line count used for box heights and for
     * scrolling.
     */
    private short[] layout = null;
    private boolean active = false;
    /**
     * 0 for the top panel and 150 for the bottom one, taken from the second character of a '#'
     * line.
     */
    private int offsetY;
    /**
     * Whether this panel holds the turn; a panel without it ignores advance input, hides its
     * prompt and holds its portrait on frame 0.
     */
    private boolean ready = true;
    private boolean closing = false;
    private int pendingIndex;
    private boolean centered;
    private String label;
    /**
     * Alpha of a fading wide bubble; 170 is 0xAA, the same alpha the open box uses.
     */
    private int fade = 0;
    /**
     * Shared by every panel bubble, so each draw sets position and animation again.
     */
    private static Viewport headerSprite = null;
    private static Viewport buttonSprite = null;
    private static Viewport cursorSprite = null;

    /**
     * Same as initialize with centered false.
     */
    final void configure(final Actor anchor, final BitmapFont renderer, final boolean wide, final int index, final int maxIndex, final int hold) {
        this.initialize(anchor, renderer, wide, index, maxIndex, hold, false);
    }

    /**
     * The bubble becomes active only if the first line has text; a null line leaves it inactive
     * after reset.
     */
    final void initialize(final Actor anchor, final BitmapFont renderer, final boolean wide, int index, final int maxIndex, final int hold, final boolean centered) {
        this.reset();
        Game.playSound(33);
        this.label = null;
        this.centered = centered;
        this.next = null;
        this.anchor = anchor;
        this.renderer = renderer;
        this.wide = wide;
        this.index = index;
        this.pos = index;
        this.maxIndex = maxIndex;
        this.fade = 170;
        // A negative hold is stored as 0, which gives key-driven paging.
        if (hold <= 0) {
            this.hold = 0;
        } else {
            this.hold = hold;
        }
        this.tick = 0;
        this.scrollOffset = 0;
        SpeechBubble.opening = true;
        // Panels start 50 pixels off their edge; actor bubbles set this back to 0 below and grow
        // from nothing.
        this.slide = -50;
        this.ready = true;
        if (this.anchor != null) {
            if (this.currentText() == null) {
                return;
            }
            // Wide bubbles wrap at 120 pixels and others at 106.
            this.layout = this.renderer.wrapText(this.currentText(), wide ? 120 : 106, 0);
            this.slide = 0;
        } else {
            this.offsetY = 0;
            this.closing = false;
            // The sprites are rebuilt before currentText runs, because currentText sets the
            // portrait animation only on an existing cursorSprite.
            SpeechBubble.headerSprite = null;
            SpeechBubble.headerSprite = new Viewport(Game.sprites[3], 0, 0);
            SpeechBubble.headerSprite.setAnimation(0, -1);
            SpeechBubble.buttonSprite = null;
            SpeechBubble.buttonSprite = new Viewport(Game.sprites[3], 0, 0);
            SpeechBubble.buttonSprite.setAnimation(4, -1);
            SpeechBubble.cursorSprite = null;
            SpeechBubble.cursorSprite = new Viewport(Game.sprites[3], 0, 0);
            SpeechBubble.cursorSprite.setAnimation(3, -1);
            if (this.currentText() == null) {
                return;
            }
            this.layout = this.renderer.wrapText(this.currentText(), 238, 0);
            this.ready = true;
            // Only key-driven dialogs lock the player; update releases the lock when the dialog
            // closes.
            if (this.hold == 0 && Game.player != null) {
                (Game.player).inDialog = true;
            }
        }
        this.active = true;
    }

    /**
     * Clears what render and update need; every mode closes this way, since an inactive bubble
     * draws and updates nothing.
     */
    final void reset() {
        this.anchor = null;
        this.renderer = null;
        this.layout = null;
        this.active = false;
    }

    static void clearSprites() {
        SpeechBubble.headerSprite = null;
        SpeechBubble.buttonSprite = null;
        SpeechBubble.cursorSprite = null;
    }

    // Lines starting with '#': char 1 picks the top or bottom panel, char 2 the portrait,
    // and an optional "name:" prefix precedes the text.
    private String currentText() {
        // render calls this every frame, so its side effects on offsetY, label and the portrait
        // animation keep tracking the line at pos.
        if (Game.getText(this.pos) == null) {
            return null;
        }
        if (Game.getText(this.pos).startsWith("#")) {
            if (Game.getText(this.pos).charAt(1) == '0') {
                this.offsetY = 0;
            } else {
                this.offsetY = 150;
            }
            if (SpeechBubble.cursorSprite != null) {
                // Digits 1 and 4 share animation 5, and other characters keep the current
                // animation.
                switch (Game.getText(this.pos).charAt(2)) {
                    case '0': {
                        SpeechBubble.cursorSprite.setAnimation(3, -1);
                        break;
                    }
                    case '1': {
                        SpeechBubble.cursorSprite.setAnimation(5, -1);
                        break;
                    }
                    case '2': {
                        SpeechBubble.cursorSprite.setAnimation(6, -1);
                        break;
                    }
                    case '3': {
                        SpeechBubble.cursorSprite.setAnimation(7, -1);
                        break;
                    }
                    case '4': {
                        SpeechBubble.cursorSprite.setAnimation(5, -1);
                        break;
                    }
                    case '5': {
                        SpeechBubble.cursorSprite.setAnimation(8, -1);
                        break;
                    }
                }
            }
            final String s;
            // For "#01Bob: Hi" this picks the top panel, portrait animation 5 and label Bob, and
            // returns Hi; with no colon indexOf gives -1, label is null and the whole rest is
            // returned.
            final int index = (s = Game.getText(this.pos).substring(3)).indexOf(":");
            if (index > 0) {
                this.label = s.substring(0, index);
            } else {
                this.label = null;
            }
            return s.substring(index + 1).trim();
        }
        // A plain line keeps the panel, portrait and label of the last '#' line shown.
        return Game.getText(this.pos).trim();
    }

    /**
     * The portrait digit shown with a line. A plain line keeps the portrait of the last '#' line
     * before it, as currentText keeps the animation.
     */
    private static char portrait(int index) {
        // The loop stops at index 0 whatever that line holds.
        while (index > 0 && !Game.getText(index).startsWith("#")) {
            --index;
        }
        return Game.getText(index).charAt(2);
    }

    /**
     * Switches the line in place with no slide animation, and leaves tick as it is.
     */
    private final void setIndex(final int pos) {
        this.scrollOffset = 0;
        this.pos = pos;
    }

    final boolean isActive() {
        return this.active;
    }

    /**
     * Hold 0 makes paging wait for a key press instead of a timer.
     */
    final boolean isInstant() {
        return this.hold <= 0;
    }

    /**
     * True for the bubble chained directly from Game.dialog; the bubble it hangs from resets it
     * when the chain closes.
     */
    private boolean isHead() {
        return this == Game.dialog.next;
    }

    /**
     * The flagged panel reopens fully at pendingIndex on its next update, which also sets opening
     * again.
     */
    private void closeTo(final int pendingIndex) {
        SpeechBubble.opening = false;
        this.closing = true;
        this.pendingIndex = pendingIndex;
    }

    /**
     * Clearing the shared flag starts the slide-out of every bubble.
     */
    private void stopOpening() {
        SpeechBubble.opening = false;
        this.closing = false;
    }

    final void render() {
        if (!this.active) {
            return;
        }
        this.renderer.setStyle(5);
        if (this.centered) {
            this.layout = this.renderer.wrapText(this.currentText(), SpeechBubble.panelWidth - 2 - 2, 0);
            final int height = (this.renderer.getHeight() + this.renderer.getSpacing()) * this.layout[0];
            // Subtraction binds tighter than the shift, so this centers the box on 240: 3 lines of
            // 12+2 pixels give height 42 and top (240-42)>>1 = 99.
            final int top = 240 - height >> 1;
            Game.setAlphaColor(0xAA000000);
            Game.fillAlphaRect(Game.graphics, 20, top, SpeechBubble.panelWidth, height);
            Game.setColor(0xFF000000);
            Game.drawRect(20, top, SpeechBubble.panelWidth, height);
            // The prompt icon appears only while the box waits for a key.
            if (this.isInstant()) {
                SpeechBubble.buttonSprite.setPosition(244, top + height - 15);
                SpeechBubble.buttonSprite.draw();
            }
            // 20 + 140 = 160, the horizontal middle of the box.
            this.renderer.drawWrapped(Game.graphics, this.currentText(), this.layout, 20 + (SpeechBubble.panelWidth >> 1), top, 0, 100, 17);
            return;
        }
        // The chained bubble is drawn first, so this one lands on top of it.
        if (this.next != null) {
            this.next.render();
        }
        if (this.anchor != null) {
            final int width = this.wide ? 120 : 110;
            this.layout = this.renderer.wrapText(this.currentText(), width - 2 - 2, 0);
            final int textHeight = this.layout[0] * 15;
            // Offsets of half the width center the bubble on the actor's screen position, and the
            // vertical offsets raise it above the actor.
            final int dx = this.wide ? -60 : -55;
            final int dy = this.wide ? -115 : -95;
            final int left = dx + this.anchor.screenX;
            final int top = dy + this.anchor.screenY;
            // While opening, an opaque box grows by 20 per frame from its bottom center, and text
            // appears only once slide reaches the width.
            if (SpeechBubble.opening && this.slide < width) {
                this.slide += 20;
                if (this.slide >= width) {
                    this.slide = width;
                }
                // Height scales with slide: width 110 and 3 lines (textHeight 45) give 20*45/110 =
                // 8 on the first frame.
                final int height = this.slide * textHeight / width;
                Game.setColor(0);
                Game.fillRect(left + (width - this.slide >> 1), top + textHeight - height, this.slide, height);
                Game.setColor(0xFF000000);
                Game.drawRect(left + (width - this.slide >> 1), top + textHeight - height, this.slide, height);
                return;
            }
            // While closing, a wide bubble keeps its size and loses 10 alpha per frame from 170,
            // about 17 frames; a narrow one shrinks by 20 per frame; both end in reset.
            if (!SpeechBubble.opening) {
                if (this.slide > 0) {
                    if (this.wide) {
                        this.fade -= 10;
                        if (this.fade <= 0) {
                            this.slide = 0;
                            this.fade = 170;
                            this.reset();
                            return;
                        }
                    } else {
                        this.slide -= 20;
                    }
                    if (this.slide < 0) {
                        this.slide = 0;
                        this.reset();
                        return;
                    }
                    final int height = this.slide * textHeight / width;
                    if (this.wide) {
                        final int boxLeft = left + (width - this.slide >> 1);
                        final int boxTop = top + textHeight - height;
                        this.layout = this.renderer.wrapText(this.currentText(), this.slide - 10, 0);
                        final int boxHeight = 20 + (this.layout[0] - this.scrollOffset) * BitmapFont.lineHeight();
                        Game.setAlphaColor(this.fade << 24);
                        Game.fillAlphaRect(Game.graphics, boxLeft, boxTop, this.slide, boxHeight);
                        this.renderer.drawWrapped(Game.graphics, this.currentText(), this.layout, boxLeft + this.slide / 2, boxTop + boxHeight / 2, this.scrollOffset, this.wide ? 4 : 2, 3);
                        return;
                    }
                    Game.setColor(0);
                    Game.fillRect(left + (width - this.slide >> 1), top + textHeight - height, this.slide, height);
                    Game.setColor(0xFF000000);
                    Game.drawRect(left + (width - this.slide >> 1), top + textHeight - height, this.slide, height);
                    return;
                } else {
                    this.reset();
                }
                return;
            }
            // An open box fits the lines from scrollOffset onward plus 20 pixels of padding.
            this.layout = this.renderer.wrapText(this.currentText(), width - 10, 0);
            final int boxHeight = 20 + (this.layout[0] - this.scrollOffset) * BitmapFont.lineHeight();
            Game.setAlphaColor(0xAA000000);
            Game.fillAlphaRect(Game.graphics, left, top, width, boxHeight);
            Game.setColor(0xFF000000);
            Game.drawRect(left, top, width, boxHeight);
            // It shows 4 or 2 lines, the same counts update scrolls by.
            this.renderer.drawWrapped(Game.graphics, this.currentText(), this.layout, left + width / 2, top + boxHeight / 2, this.scrollOffset, this.wide ? 4 : 2, 3);
            return;
        }
        // This wrap runs currentText, which sets the offsetY, label and portrait animation that
        // the positioning below reads.
        this.layout = this.renderer.wrapText(this.currentText(), 238, 0);
        // The top panel moves down as slide rises from -50 to 10 (header y -30 to 30), and the
        // bottom panel mirrors it (header y 230 to 170).
        if (this.offsetY == 0) {
            SpeechBubble.headerSprite.setPosition(160, this.slide + 20 + this.offsetY);
            SpeechBubble.cursorSprite.setPosition(7, this.slide - 10 + this.offsetY - 2);
            SpeechBubble.headerSprite.setAnimation(0, -1);
        } else {
            SpeechBubble.headerSprite.setPosition(160, 10 - this.slide + 20 + this.offsetY);
            SpeechBubble.cursorSprite.setPosition(7, 10 - this.slide - 10 + this.offsetY - 3);
            SpeechBubble.headerSprite.setAnimation(1, -1);
        }
        SpeechBubble.headerSprite.draw();
        // A panel without the turn shows its portrait on frame 0.
        if (!this.ready) {
            SpeechBubble.cursorSprite.setFrame(0);
        }
        SpeechBubble.cursorSprite.draw();
        if (this.label != null) {
            this.renderer.setStyle(4);
            this.renderer.drawString(Game.graphics, this.label, 12, SpeechBubble.cursorSprite.y + 52 + ((this.offsetY > 0) ? 7 : 6), 20);
            this.renderer.setStyle(5);
        }
        // Text waits until the panel has fully slid in.
        if (this.slide < 10) {
            return;
        }
        final int textX = 70;
        int textShift;
        if (this.offsetY > 0) {
            textShift = 0;
        } else {
            textShift = 10;
        }
        // Three lines at a time, matching the panel scroll step in update.
        this.renderer.drawWrapped(Game.graphics, this.currentText(), this.layout, textX, 18 + this.offsetY + textShift, this.scrollOffset, 3, 6);
        // The prompt shows only for key-driven paging on the panel that has the turn.
        if (this.hold <= 0 && this.ready) {
            int promptShift;
            if (this.offsetY > 0) {
                promptShift = -6;
            } else {
                promptShift = 6;
            }
            SpeechBubble.buttonSprite.setPosition(252, 50 + this.offsetY + promptShift);
            SpeechBubble.buttonSprite.draw();
        }
    }

    final void update() {
        if (!this.active) {
            return;
        }
        // A centered box closes on key mask 16416 when instant, or else after hold+1 updates: hold
        // 30 closes on the 31st.
        if (this.centered) {
            SpeechBubble.buttonSprite.update(Game.frameTime);
            if (this.isInstant()) {
                if (Game.isKeyPressed(16416)) {
                    this.reset();
                    Game.clearKey(16416);
                    Game.playSound(34);
                    if (Game.player != null) {
                        (Game.player).inDialog = false;
                    }
                    return;
                }
            } else if (++this.tick > this.hold) {
                this.tick = 0;
                this.reset();
                if (Game.player != null) {
                    (Game.player).inDialog = false;
                }
            }
            return;
        }
        // The chained bubble updates first, so its change to ready is seen below in the same
        // frame.
        if (this.next != null) {
            this.next.update();
        }
        // A bubble without the turn takes it back once its chained bubble has given it up, and
        // otherwise idles while bubbles are open.
        if (!this.ready && !this.closing) {
            if (this.next != null && !this.next.ready) {
                this.ready = true;
            } else if (SpeechBubble.opening) {
                return;
            }
        }
        if (this.anchor != null) {
            final int width = this.wide ? 120 : 110;
            // Paging runs only when the bubble is fully open or fully shrunk, and its timing
            // ignores keys.
            if (!SpeechBubble.opening || this.slide >= width) {
                if (SpeechBubble.opening || this.slide <= 0) {
                    // tick stops at hold, so tick == hold stays true until a page turn resets it.
                    if (++this.tick > this.hold) {
                        this.tick = this.hold;
                    }
                    if (this.tick == this.hold) {
                        final int step = this.wide ? 4 : 2;
                        this.layout = this.renderer.wrapText(this.currentText(), width - 2 - 2, 0);
                        // With 5 lines and step 2 the offsets run 0, 2, 4, then the next line
                        // comes, since 4+2 is not below 5.
                        if (this.scrollOffset + step < this.layout[0]) {
                            this.scrollOffset += step;
                            this.tick = 0;
                            return;
                        }
                        if (this.pos < this.maxIndex) {
                            ++this.pos;
                            this.scrollOffset = 0;
                            this.tick = 0;
                            this.layout = this.renderer.wrapText(this.currentText(), width - 2 - 2, 0);
                            return;
                        }
                        // After the last line, clearing the shared flag closes every bubble.
                        SpeechBubble.opening = false;
                    }
                }
            }
            return;
        }
        // Every panel bubble updates the shared sprites.
        SpeechBubble.headerSprite.update(Game.frameTime);
        SpeechBubble.cursorSprite.update(Game.frameTime);
        SpeechBubble.buttonSprite.update(Game.frameTime);
        // Slides in by 12 per update from -50: -38, -26, -14, -2, then it is clamped to 10.
        if (SpeechBubble.opening && this.slide < 10) {
            this.slide += 12;
            if (this.slide >= 10) {
                this.slide = 10;
            }
            return;
        }
        if (!SpeechBubble.opening) {
            // Slides out by 12 per update until slide is at -50 or below.
            if (!this.closing && this.slide > -50) {
                this.slide -= 12;
                return;
            }
            // A panel flagged by closeTo skips the slide-out and reappears at once on its pending
            // line.
            if (this.closing) {
                this.slide = 10;
                SpeechBubble.opening = true;
                this.pos = this.pendingIndex;
                this.scrollOffset = 0;
                this.tick = 0;
                return;
            }
            // The head is not reset here; the bubble it hangs from resets it in this branch.
            if (!this.isHead()) {
                this.reset();
                if (this.next != null) {
                    this.next.reset();
                }
                this.next = null;
                if (this.hold == 0 && Game.player != null) {
                    (Game.player).inDialog = false;
                }
            }
            return;
        } else if (++this.tick > this.hold) {
            this.tick = this.hold;
        }
        // Advances on fast forward, on the timer reaching hold, or on key mask 16416 for
        // key-driven dialogs.
        if (Game.fastForward || (this.hold > 0 && this.tick == this.hold) || (this.hold <= 0 && Game.isKeyPressed(16416))) {
            // The key is not cleared here, so the press stays for the panel that has the turn.
            if (!this.ready) {
                return;
            }
            Game.clearKey(16416);
            Game.playSound(34);
            this.layout = this.renderer.wrapText(this.currentText(), 238, 0);
            // Scrolls three lines while more remain: 7 lines give offsets 0, 3, 6, then the next
            // line.
            if (this.scrollOffset + 3 < this.layout[0]) {
                this.scrollOffset += 3;
                this.tick = 0;
                return;
            }
            if (this.pos < this.maxIndex && this.index < this.maxIndex) {
                this.index = (this.pos = Game.nextTextIndex(this.index, this.pos));
                ++this.index;
                // The head keeps '#' lines whose second character is not '0' and hands every other
                // line to Game.dialog.
                if (this.isHead()) {
                    if (Game.getText(this.index).startsWith("#") && Game.getText(this.index).charAt(1) != '0') {
                        ++this.pos;
                        this.scrollOffset = 0;
                        this.tick = 0;
                        this.layout = this.renderer.wrapText(this.currentText(), 238, 0);
                        return;
                    }
                    this.ready = false;
                    Game.dialog.ready = true;
                    // A different portrait makes the other panel close and reopen on the line,
                    // while the same portrait switches text in place.
                    if (SpeechBubble.portrait(this.index) != SpeechBubble.portrait(Game.dialog.pos)) {
                        Game.dialog.closeTo(this.index);
                        return;
                    }
                    Game.dialog.setIndex(this.index);
                    return;
                } else {
                    // A bubble that is not the head shows plain lines itself.
                    if (!Game.getText(this.index).startsWith("#")) {
                        ++this.pos;
                        this.scrollOffset = 0;
                        this.tick = 0;
                        this.layout = this.renderer.wrapText(this.currentText(), 238, 0);
                        return;
                    }
                    // For a line meant for the other panel, the turn goes to next, which is
                    // created on first use with the same settings.
                    if (Game.getText(this.index).charAt(1) != '0') {
                        this.ready = false;
                        if (this.next == null) {
                            (this.next = new SpeechBubble()).configure(null, this.renderer, this.wide, this.index, this.maxIndex, this.hold);
                            return;
                        }
                        this.next.ready = true;
                        if (Game.getText(this.index).charAt(2) != SpeechBubble.portrait(this.index - 1)) {
                            this.next.closeTo(this.index);
                            System.out.println(new StringBuffer().append("::::::::::::::::::::::::::: Bm_TopOffset ").append(this.next.offsetY).toString());
                            return;
                        }
                        this.next.setIndex(this.index);
                        return;
                    } else {
                        if (this.next != null) {
                            this.ready = true;
                            this.next.ready = false;
                        }
                        // For a top-panel line the bubble takes the turn back, and reopens through
                        // closeTo when the portrait changes.
                        if (Game.getText(this.index).charAt(2) != SpeechBubble.portrait(this.index - 1)) {
                            this.ready = true;
                            this.closeTo(this.index);
                            return;
                        }
                        ++this.pos;
                        this.scrollOffset = 0;
                        this.tick = 0;
                        this.layout = this.renderer.wrapText(this.currentText(), 238, 0);
                        return;
                    }
                }
            } else {
                // With no lines left, clearing opening makes every panel slide out.
                if (this.isHead()) {
                    this.stopOpening();
                    Game.dialog.stopOpening();
                    return;
                }
                this.stopOpening();
                if (this.next != null) {
                    this.next.stopOpening();
                    return;
                }
            }
        }
    }
}
