/*
 * Checks that FixedPoint's text holds only whole parts, 1280 as 5.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedPointTest {
    @Test
    public void printsTheWholePart() {
        assertEquals("x:5 y:-2", new FixedPoint(1280, -384).toString());
    }
}
