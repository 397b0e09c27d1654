package nativeads;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Holds the native ad that the ads manager preloads. Screens show it instead of loading their own;
 * the manager owns it and destroys it.
 */
public class NativeAdHolder {
    private NativeAd nativeAd;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Replaces the reference only; the previous ad is not destroyed here.
        this.nativeAd = nativeAd;
    }
}
