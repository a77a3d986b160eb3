// Stand-in for the google_mobile_ads Flutter plugin (an ad service, not rebuilt): it loads no ads;
// it keeps the native ad factories registered under ids and has one build the view of an ad that
// the Dart side hands in.
package io.flutter.plugins.googlemobileads

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import io.flutter.embedding.engine.FlutterEngine

class GoogleMobileAdsPlugin {
    interface NativeAdFactory {
        fun createNativeAd(nativeAd: NativeAd, customOptions: MutableMap<String, Any>?): NativeAdView
    }

    private val nativeAdFactories = HashMap<String, NativeAdFactory>()

    /** The Dart side's native ad with [factoryId]: the view that the factory registered under it builds. */
    fun createNativeAd(factoryId: String, nativeAd: NativeAd, customOptions: MutableMap<String, Any>? = null) =
        (nativeAdFactories[factoryId] ?: throw IllegalStateException("No NativeAdFactory with id: $factoryId"))
            .createNativeAd(nativeAd, customOptions)

    companion object {
        // A missing plugin makes this cast throw, where the real plugin logs and returns false.
        private fun of(engine: FlutterEngine) = engine.plugins[GoogleMobileAdsPlugin::class.java] as GoogleMobileAdsPlugin

        @JvmStatic
        fun registerNativeAdFactory(engine: FlutterEngine, factoryId: String, factory: NativeAdFactory) {
            // Returns nothing and replaces a factory already registered under the id; the plugin's
            // registerNativeAdFactory returns false and keeps the first one.
            of(engine).nativeAdFactories[factoryId] = factory
        }

        @JvmStatic
        fun unregisterNativeAdFactory(engine: FlutterEngine, factoryId: String) =
            of(engine).nativeAdFactories.remove(factoryId)
    }
}
