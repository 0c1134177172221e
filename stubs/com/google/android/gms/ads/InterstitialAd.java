// Stand-in for Google Mobile Ads' InterstitialAd, with no network: a load is done at once, and a
// shown ad closes at once, calling the listener's a().
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    /** Loaded. */
    public boolean a() {
        return loaded;
    }

    /** Loading: never, a load is done at once. */
    public boolean b() {
        return false;
    }

    public void a(AdRequest request) {
        loaded = true;
    }

    /** Shows the ad, which closes at once. */
    public void c() {
        loaded = false;
        if (listener != null) {
            listener.a();
        }
    }
}
