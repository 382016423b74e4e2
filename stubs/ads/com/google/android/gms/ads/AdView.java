// Stand-in for the Google Mobile Ads banner view: there is no ad service here, so no ad ever
// loads and the listener's onAdLoaded is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener listener) {
    }

    /** No ad service answers, so the request is dropped. */
    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
