// Stand-in for the Facebook Audience Network SDK's error: every load ends in one.
package com.facebook.ads;

public class AdError {
}
