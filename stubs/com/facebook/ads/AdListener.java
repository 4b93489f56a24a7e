// Stand-in for the Facebook Audience Network SDK's listener.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);
}
