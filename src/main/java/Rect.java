/**
 * A rectangle on the screen: the bounds and collision boxes of the sprites.
 */
public class Rect {
    int x;
    int y;
    int width;
    int height;

    public Rect() {
    }

    public Rect(Rect rect) {
        x = rect.x;
        y = rect.y;
        width = rect.width;
        height = rect.height;
    }

    public boolean intersects(Rect rect) {
        return x < rect.right() && rect.x < right() && y < rect.depth() && rect.y < depth();
    }

    public int right() {
        return x + width;
    }

    // The bottom edge. Deeper sprites are drawn later, in front.
    public int depth() {
        return y + height;
    }
}
