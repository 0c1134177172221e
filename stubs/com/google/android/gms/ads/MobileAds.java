// Stand-in for Google Mobile Ads' MobileAds: nothing to initialize without a network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
