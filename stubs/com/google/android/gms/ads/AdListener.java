// Stand-in for Google Mobile Ads' AdListener: the banner's load callback.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
