/**
 * A Sprite that takes part in dialogs: where it stands on the screen, for the bubble that points
 * at it, and whether a key-driven dialog holds it.
 */
final class Actor extends Sprite {
    /**
     * Position on screen, in pixels: the 8.8 position less the layer 0 scroll, set every frame by
     * Game.frame.
     */
    int screenX;
    int screenY;
    boolean inDialog;
}
