/*
 * Stand-in for Google Mobile Ads, which no registry here serves: it serves no ad. Only the members
 * that this app calls.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
