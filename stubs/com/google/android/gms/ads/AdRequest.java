/*
 * Stand-in for Google Mobile Ads, which no registry here serves: it serves no ad. Only the members
 * that this app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
