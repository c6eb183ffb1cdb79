/**
 * Shows timed text bubbles that float above a sprite. create places a bubble 80 pixels over its
 * owner, advance lifts it until its lifetime runs out, recycle queues it in a 20-slot static list,
 * and drawAll paints each queued bubble, then empties the list, so bubbles must be queued again
 * before every draw.
 */
final class MessageBubble
{
  int xPos;
  private int yPos;
  private int screenX;
  private Sprite owner = null;
  private Font font = null;
  private int lifetime = 0;
  private int elapsed = 0;
  private String text;
  private int color;
  private static int poolCount = 0;
  private static MessageBubble[] pool = new MessageBubble[20];

  static MessageBubble create(Sprite owner, boolean v, String text, int lifetime, int color)
  {
    // Null text yields no bubble, so callers must handle a null result.
    if (text == null) {
      return null;
    }
    MessageBubble b = new MessageBubble();
    b.owner = owner;
    b.font = Graphics.fonts[1];
    b.text = text;
    b.lifetime = lifetime;
    b.xPos = owner.x;
    // Positions are 8.8 fixed point; start 80 pixels above the owner.
    b.yPos = owner.y - 20480;
    b.color = color;
    return b;
  }

  static MessageBubble create(Sprite owner, Font font, boolean v, String text, int lifetime) {
    return create(owner, true, text, lifetime, 0);
  }

  final void recycle()
  {
    // Once 20 bubbles are queued, further ones are dropped until the next draw.
    if (poolCount < pool.length) pool[poolCount++] = this;
  }

  final void advance() {
    // At expiry the owner's message link is cleared and elapsed stays at lifetime.
    if (++this.elapsed > this.lifetime) {
      this.elapsed = this.lifetime;
      this.owner.message = null;
      this.owner = null;
      return;
    }
    // 512 in 8.8 fixed point is a 2 pixel rise per call.
    this.yPos -= 512;
  }

  public static void drawAll()
  {
    for (int i = 0; i < poolCount; i++)
      if (pool[i] != null) {
        MessageBubble b = pool[i];
        b.screenX = (b.xPos >> 8) - Viewport.getScrollX(0);
        int y = (b.yPos >> 8) - Viewport.getScrollY(0);

        b.font.measure(b.text);
        int w = Font.getWidth();
        int h = Font.getHeight();
        int leftX = b.screenX - w / 2;

        // Keep the bubble inside the 320 pixel wide screen.
        if (leftX < 0) b.screenX = w / 2;
        if (b.screenX + w / 2 > 320) {
          b.screenX = 320 - w / 2;
        }
        // Pad the background 3 pixels on each side horizontally and 2 vertically.
        w += 6;
        h += 4;

        Graphics.setColor(0x66000000);
        Graphics.fillRect(Graphics.screen, b.screenX - w / 2, y - h / 2, w, h);

        int previousColor = b.font.getColor();
        b.font.setColor(b.color);
        b.font.drawString(Graphics.screen, b.text, b.screenX, y, 3);
        b.font.setColor(previousColor);
      }
    poolCount = 0;
  }
}
