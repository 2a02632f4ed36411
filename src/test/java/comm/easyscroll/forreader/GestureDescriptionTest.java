/*
 * Checks the scroll gesture that ConnectedService builds: a single stroke starting at time 0 with
 * the requested duration, whose path runs from the second point given to the first. Native
 * graphics mode gives Path real geometry, so PathMeasure can read its ends.
 */
package comm.easyscroll.forreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.PathMeasure;

import comm.easyscroll.forreader.notification.ConnectedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureDescriptionTest {

    @Test
    public void createSmoothScrollBuildsOneStrokeFromTheSecondPointToTheFirst() {
        GestureDescription description = ConnectedService.connect().createSmoothScroll(10, 20, 30, 40, 500);
        assertEquals(1, description.strokes.size());
        GestureDescription.StrokeDescription stroke = description.strokes.get(0);
        assertEquals(0, stroke.startTime);
        assertEquals(500, stroke.duration);
        PathMeasure measure = new PathMeasure(stroke.path, false);
        float[] start = new float[2], end = new float[2];
        // Position at distance 0 is the start and at getLength the end; 0.01 absorbs float
        // rounding.
        measure.getPosTan(0, start, null);
        measure.getPosTan(measure.getLength(), end, null);
        assertArrayEquals(new float[]{30, 40}, start, 0.01f);
        assertArrayEquals(new float[]{10, 20}, end, 0.01f);
    }
}
