// Stand-in for the registrant that the Flutter tool generates from pubspec.yaml: this app's one
// native plugin, google_mobile_ads.
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin

object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        // Makes no onAttachedToEngine call, which Flutter's plugin registry makes on add.
        flutterEngine.plugins[GoogleMobileAdsPlugin::class.java] = GoogleMobileAdsPlugin()
    }
}
