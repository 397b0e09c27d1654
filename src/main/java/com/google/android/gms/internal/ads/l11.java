/*
 * Declares six methods with no bodies; only M takes arguments, an fa0 and two strings.
 */
package com.google.android.gms.internal.ads;

public interface l11 {
    void M(fa0 source, String first, String second);

    void P();

    void zzj();

    void zzm();

    void zzo();

    void zzq();
}
