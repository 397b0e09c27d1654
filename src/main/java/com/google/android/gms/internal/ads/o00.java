package com.google.android.gms.internal.ads;

/**
 * Adds seven methods to v10; three take a string, one a d10 listener.
 */
public interface o00 extends v10 {
    void N(d10 listener);

    void d(String value);

    void o(String value);

    void zzc();

    void zzh(String value);

    boolean zzi();

    w10 zzj();
}
