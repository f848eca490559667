// Stand-in for the ad SDK (mobi.android / com.zyt.mediation): no ad is ever filled; listeners get
// their error or close callbacks on the main thread, so every screen goes on.
package mobi.android.base;

import android.content.Context;

/** Which views of the app's layout show which part of a native ad. */
public class NativeAdViewBinder {
    public final int layoutId;
    public int mediaId;
    public int adChoicesImageId;
    public int iconImageId;
    public int titleTextId;
    public int subtitleTextId;
    public int callToActionTextId;
    public int interactiveViewId;

    NativeAdViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static class Builder {
        private final NativeAdViewBinder binder;

        public Builder(Context context, int layoutId) {
            binder = new NativeAdViewBinder(layoutId);
        }

        public Builder mediaId(int id) {
            binder.mediaId = id;
            return this;
        }

        public Builder adChoicesImageId(int id) {
            binder.adChoicesImageId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            binder.iconImageId = id;
            return this;
        }

        public Builder titleTextId(int id) {
            binder.titleTextId = id;
            return this;
        }

        public Builder subtitleTextId(int id) {
            binder.subtitleTextId = id;
            return this;
        }

        public Builder callToActionTextId(int id) {
            binder.callToActionTextId = id;
            return this;
        }

        public Builder interactiveViewId(int id) {
            binder.interactiveViewId = id;
            return this;
        }

        public NativeAdViewBinder build() {
            return binder;
        }
    }
}
