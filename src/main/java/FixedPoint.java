/**
 * Mutable record of a position, size, flags and index that can be linked into a list through next;
 * toString prints x and y shifted right by 8, so they carry 8 fractional bits.
 */
public final class FixedPoint {
    public int x;
    public int y;
    public int width;
    public int height;
    public int flags;
    public FixedPoint next;
    public int index;
    
    public FixedPoint() {
        this.x = -1;
        this.y = -1;
        this.next = null;
    }
    
    public FixedPoint(int x, int y) {
        this.x = x;
        this.y = y;
        this.next = null;
    }
    
    public final String toString() {
        return new StringBuffer().append("x:").append(this.x >> 8).append(" y:").append(this.y >> 8).toString();
    }
}
