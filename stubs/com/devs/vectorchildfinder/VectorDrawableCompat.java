/*
 * A small replacement for the vectorchildfinder library that no registry here serves: it reads a
 * <vector> resource, shows its paths in an ImageView and lets a path found by its android:name be
 * recoloured. Only the members that this app calls; androidx.core's PathParser reads the path data.
 */
package com.devs.vectorchildfinder;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VectorDrawableCompat extends Drawable {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    final List<VFullPath> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Path scaled = new Path();
    private float viewportWidth = 24, viewportHeight = 24, density = 1;
    private int alpha = 255;

    /**
     * Only each path's name, pathData and fillColor are read, and a missing viewport defaults to
     * 24. The library's drawable also handles groups and strokes, and rejects a vector without a
     * viewport.
     */
    static VectorDrawableCompat create(Resources resources, int vectorRes) {
        VectorDrawableCompat drawable = new VectorDrawableCompat();
        drawable.density = resources.getDisplayMetrics().density;
        try (XmlResourceParser parser = resources.getXml(vectorRes)) {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) continue;
                if ("vector".equals(parser.getName())) {
                    drawable.viewportWidth = parser.getAttributeFloatValue(ANDROID, "viewportWidth", 24);
                    drawable.viewportHeight = parser.getAttributeFloatValue(ANDROID, "viewportHeight", 24);
                } else if ("path".equals(parser.getName())) {
                    drawable.paths.add(drawable.new VFullPath(parser.getAttributeValue(ANDROID, "name"),
                            PathParser.createPathFromPathData(parser.getAttributeValue(ANDROID, "pathData")),
                            parser.getAttributeIntValue(ANDROID, "fillColor", Color.TRANSPARENT)));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new Resources.NotFoundException("Cannot read vector " + vectorRes + ": " + e);
        }
        return drawable;
    }

    /**
     * Size is the viewport times density, e.g. 24 at density 2 gives 48 px. The library's drawable
     * takes its size from android:width and android:height.
     */
    @Override
    public int getIntrinsicWidth() {
        return Math.round(viewportWidth * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(viewportHeight * density);
    }

    /** Draws every path in its fill colour, scaled from the viewport to the bounds. */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        matrix.setScale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        matrix.postTranslate(bounds.left, bounds.top);
        for (VFullPath path : paths) {
            path.path.transform(matrix, scaled);
            paint.setColor(path.fillColor);
            paint.setAlpha(Color.alpha(path.fillColor) * alpha / 255);
            canvas.drawPath(scaled, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public class VFullPath {
        final String name;
        final Path path;
        int fillColor;

        VFullPath(String name, Path path, int fillColor) {
            this.name = name;
            this.path = path;
            this.fillColor = fillColor;
        }

        public void setFillColor(int fillColor) {
            this.fillColor = fillColor;
            invalidateSelf();
        }
    }
}
