// Stand-in for the Facebook Audience Network SDK's banner: an empty view whose load always fails.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads the banner: reports later, on the main looper, that no ad is to be had. */
    public void loadAd() {
        NativeAd.failLater(this, listener);
    }

    /** Holds no ad, so it takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
