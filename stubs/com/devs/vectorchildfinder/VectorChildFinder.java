/*
 * A small replacement for the vectorchildfinder library that no registry here serves: it reads a
 * <vector> resource, shows its paths in an ImageView and lets a path found by its android:name be
 * recoloured. Only the members that this app calls; androidx.core's PathParser reads the path data.
 */
package com.devs.vectorchildfinder;

import android.content.Context;
import android.widget.ImageView;

public class VectorChildFinder {
    private final VectorDrawableCompat vectorDrawable;

    /** Loads the vector into the view, replacing the view's image. */
    public VectorChildFinder(Context context, int vectorRes, ImageView imageView) {
        vectorDrawable = VectorDrawableCompat.create(context.getResources(), vectorRes);
        imageView.setImageDrawable(vectorDrawable);
    }

    /** The path with that android:name, or null. */
    public VectorDrawableCompat.VFullPath findPathByName(String name) {
        for (VectorDrawableCompat.VFullPath path : vectorDrawable.paths) {
            if (name.equals(path.name)) return path;
        }
        return null;
    }
}
