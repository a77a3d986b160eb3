// Stand-in for the Google Mobile Ads SDK's native ad classes (an ad service, not rebuilt): the ad's
// assets, and the views that layouts inflate to show them. Nothing is loaded, tracked or clicked.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.MediaContent

abstract class NativeAd {
    abstract val headline: String?
    abstract val body: String?
    abstract val callToAction: String?
    abstract val icon: Image?
    abstract val mediaContent: MediaContent?

    abstract class Image {
        abstract val drawable: Drawable?
    }
}

class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var mediaContent: MediaContent? = null
}

class NativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var mediaView: MediaView? = null
    var iconView: View? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null

    /** The ad the asset views above are bound to. */
    var boundAd: NativeAd? = null
        private set

    fun setNativeAd(nativeAd: NativeAd) {
        // Only records the ad; the SDK's setNativeAd also registers the asset views for click and
        // impression tracking.
        boundAd = nativeAd
    }
}
