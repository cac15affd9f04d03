// Stand-in for the AdMob SDK (com.google.android.gms.ads); no ad service is reached.
package com.google.android.gms.ads;

/** An ad request; it carries nothing, as no ad is fetched. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
