// Stand-in for the ad SDK (mobi.android / com.zyt.mediation): no ad is ever filled; listeners get
// their error or close callbacks on the main thread, so every screen goes on.
package com.zyt.mediation;

import mobi.android.base.NativeAdViewBinder;

/** The size (dp; -1 match, -2 wrap) and view binding of an ad request. */
public class AdParam {
    public float width;
    public float height;
    public NativeAdViewBinder binder;

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private final AdParam param = new AdParam();

        public Builder setSize(float width, float height) {
            param.width = width;
            param.height = height;
            return this;
        }

        public Builder setNativeAdViewBinder(NativeAdViewBinder binder) {
            param.binder = binder;
            return this;
        }

        public AdParam build() {
            return param;
        }
    }
}
