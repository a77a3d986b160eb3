/*
 * Builds the full-screen native ad view that the Flutter Google Mobile Ads plugin requests by
 * factory id. createNativeAd inflates the layout and copies each ad asset into its matching view.
 * It registers every one of those views on the NativeAdView and calls setNativeAd last, after all
 * assets are in place. The layout must have a NativeAdView root and contain every ID looked up
 * here, or the cast or a later property access fails.
 */
package com.example.plant_garden

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin

class FullScreenNativeAdFactory(val context: Context) :
    GoogleMobileAdsPlugin.NativeAdFactory {
    override fun createNativeAd(nativeAd: NativeAd, customOptions: MutableMap<String, Any>?): NativeAdView {

        // The view is inflated with no parent because the caller attaches the returned view. The
        // root element of the layout must be a NativeAdView for this cast to succeed.
        val nativeAdView = LayoutInflater.from(context).inflate(R.layout.full_screen_native_ad, null) as NativeAdView

        val nativeAdAttribution = nativeAdView.findViewById<TextView>(R.id.tv_list_tile_native_ad_attribution_small)

        // Set the media view.
        val mediaView: MediaView = nativeAdView.findViewById(R.id.iv_list_tile_native_ad_media)
        mediaView.mediaContent = nativeAd.mediaContent
        // Assigning the media view to the NativeAdView tells the SDK which view shows the media
        // asset, so it can render and track it.
        nativeAdView.mediaView = mediaView

        // Set other ad assets.
        val iv_list_tile_native_ad_icon = nativeAdView.findViewById<ImageView>(R.id.iv_list_tile_native_ad_icon)
        // The small attribution label follows the icon's presence. With no icon the label is
        // hidden and the icon view keeps whatever the layout gave it. INVISIBLE rather than GONE
        // keeps the space reserved, so the layout does not shift.
        if (nativeAd.icon == null) {
            nativeAdAttribution.visibility = View.INVISIBLE
        } else {

            nativeAdAttribution.visibility = View.VISIBLE
            iv_list_tile_native_ad_icon.setImageDrawable(nativeAd.icon!!.drawable)
        }
        nativeAdView.iconView = iv_list_tile_native_ad_icon

        // set headline
        val tv_list_tile_native_ad_headline = nativeAdView.findViewById<TextView>(R.id.tv_list_tile_native_ad_headline)
        tv_list_tile_native_ad_headline.text = nativeAd.headline
        nativeAdView.headlineView = tv_list_tile_native_ad_headline

        // Set body
        val tv_list_tile_native_ad_body = nativeAdView.findViewById<TextView>(R.id.tv_list_tile_native_ad_body)
        // A null body and an empty body end the same way: a placeholder text is set but the view
        // stays INVISIBLE. For example, a body of "" passes the null check, fails isNotEmpty and
        // ends hidden.
        if (nativeAd.body == null) {
            tv_list_tile_native_ad_body.text = "Click Now!"
            tv_list_tile_native_ad_body.visibility = View.INVISIBLE
        } else {
            if (nativeAd.body!!.isNotEmpty()) {
                tv_list_tile_native_ad_body.text = nativeAd.body
                tv_list_tile_native_ad_body.visibility = View.VISIBLE
            } else {
                tv_list_tile_native_ad_body.text =  "Click Now!"
                tv_list_tile_native_ad_body.visibility = View.INVISIBLE
            }

        }
        nativeAdView.bodyView = tv_list_tile_native_ad_body

        val tv_list_tile_native_ad_action = nativeAdView.findViewById<Button>(R.id.tv_list_tile_native_ad_action)
        // A missing call to action only hides the button. It is still registered as the
        // call-to-action view below, so every ad uses the same view set.
        if (nativeAd.callToAction == null) {
            tv_list_tile_native_ad_action.visibility = View.INVISIBLE
        } else {
            tv_list_tile_native_ad_action.visibility = View.VISIBLE
            tv_list_tile_native_ad_action.setText(nativeAd.callToAction)
        }
        nativeAdView.callToActionView = tv_list_tile_native_ad_action

        // This method tells the Google Mobile Ads SDK that you have finished populating
        // your native ad view with this native ad.
        nativeAdView.setNativeAd(nativeAd)
        return nativeAdView
    }
}
