/*
 * Stand-in for Google Mobile Ads, which no registry here serves: it serves no ad. Only the members
 * that this app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner that stays an empty view in its container. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /** It holds no ad, so it takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
