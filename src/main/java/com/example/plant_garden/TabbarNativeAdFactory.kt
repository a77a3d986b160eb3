/*
 * Builds a native ad view from a layout without a media view, for the plugin's "tabbar" id or for
 * any subclass that passes its own layout resource. createNativeAd inflates that layout and fills
 * the icon, headline, body and call-to-action views. It registers each view on the NativeAdView
 * before binding the ad with setNativeAd. A layout passed in must have a NativeAdView root and
 * contain every ID looked up here.
 */
package com.example.plant_garden

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin

/**
 * Factory for the "tabbar" ad id; it mirrors the full-screen factory but its layout has no media
 * view. ListTileNativeAdFactory fills its own layout the same way.
 */
open class TabbarNativeAdFactory(val context: Context, private val layout: Int = R.layout.tabbar_native_ad) :
    GoogleMobileAdsPlugin.NativeAdFactory {
    override fun createNativeAd(
        nativeAd: NativeAd, customOptions: MutableMap<String, Any>?
    ): NativeAdView {
        // There is no parent at inflation; the returned view is attached by the caller, and the
        // cast needs a NativeAdView root.
        val nativeAdView = LayoutInflater.from(context)
            .inflate(layout, null) as NativeAdView

        val nativeAdAttribution = nativeAdView.findViewById<TextView>(R.id.tv_list_tile_native_ad_attribution_small)

        // Set other ad assets.
        val iv_list_tile_native_ad_icon = nativeAdView.findViewById<ImageView>(R.id.iv_list_tile_native_ad_icon)
        // The attribution label is shown only when an icon exists. INVISIBLE keeps its space
        // reserved, and the icon view is left untouched when the icon is null.
        if (nativeAd.icon == null) {
            nativeAdAttribution.visibility = View.INVISIBLE
        } else {

            nativeAdAttribution.visibility = View.VISIBLE
            iv_list_tile_native_ad_icon.setImageDrawable(nativeAd.icon!!.drawable)
        }
        // Each view is registered on the NativeAdView, whether hidden or not, so the SDK can tie
        // clicks and impressions to it.
        nativeAdView.iconView = iv_list_tile_native_ad_icon

        // set headline
        val tv_list_tile_native_ad_headline = nativeAdView.findViewById<TextView>(R.id.tv_list_tile_native_ad_headline)
        tv_list_tile_native_ad_headline.text = nativeAd.headline
        nativeAdView.headlineView = tv_list_tile_native_ad_headline

        // Set body
        val tv_list_tile_native_ad_body = nativeAdView.findViewById<TextView>(R.id.tv_list_tile_native_ad_body)
        // Null and empty bodies both get the placeholder text while staying INVISIBLE, so the line
        // keeps its height but shows nothing. For example, a body of "" reaches the inner else
        // branch.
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
        // With no call-to-action text the button is hidden but still registered, keeping the
        // layout's slot.
        if (nativeAd.callToAction == null) {
            tv_list_tile_native_ad_action.visibility = View.INVISIBLE
        } else {
            tv_list_tile_native_ad_action.visibility = View.VISIBLE
            tv_list_tile_native_ad_action.setText(nativeAd.callToAction)
        }
        nativeAdView.callToActionView = tv_list_tile_native_ad_action

        // This call comes last so the SDK binds the ad after every asset view is filled and
        // registered.
        nativeAdView.setNativeAd(nativeAd)

        return nativeAdView
    }
}
