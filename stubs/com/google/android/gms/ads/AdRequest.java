// Stand-in for the Google Mobile Ads SDK's ad request: it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    /** Error code given to a listener when no ad is to be had. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
