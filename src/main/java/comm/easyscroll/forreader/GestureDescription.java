/*
 * Gestures are plain data here: a Builder collects StrokeDescription objects in the order they are
 * added, and build copies them into a new list on each description, so strokes added to the
 * builder later do not change descriptions already built.
 */
package comm.easyscroll.forreader;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own gesture description, built by NotificationAccessibilityService.createSmoothScroll:
 * the strokes that the builder was given.
 */
public class GestureDescription {
    final List<StrokeDescription> strokes = new ArrayList<>();

    /**
     * One stroke: a path with its start time and duration, held unchanged as given.
     */
    public static class StrokeDescription {
        final Path path;
        final long startTime;
        final long duration;

        public StrokeDescription(Path path, long startTime, long duration) {
            this.path = path;
            this.startTime = startTime;
            this.duration = duration;
        }
    }

    public static class Builder {
        private final List<StrokeDescription> strokes = new ArrayList<>();

        public Builder addStroke(StrokeDescription stroke) {
            strokes.add(stroke);
            return this;
        }

        public GestureDescription build() {
            GestureDescription description = new GestureDescription();
            description.strokes.addAll(strokes);
            return description;
        }
    }
}
