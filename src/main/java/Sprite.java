/**
 * A thing in the world: its position in 8.8 fixed point and the message that floats over it.
 */
class Sprite {
    /**
     * 8.8 fixed point: 160 << 8 is pixel 160.
     */
    int x;
    int y;
    MessageBubble message;
}
