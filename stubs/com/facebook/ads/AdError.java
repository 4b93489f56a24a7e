// Stand-in for the Facebook Audience Network SDK's error: the one answer is "no fill".
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError();
}
