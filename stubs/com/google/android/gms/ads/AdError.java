/*
 * Stand-in for Google Mobile Ads, which no registry here serves: it serves no ad. Only the members
 * that this app calls.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
