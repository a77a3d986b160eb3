// Stand-in for the Google Mobile Ads SDK's MediaContent (an ad service, not rebuilt): the image or
// video of a native ad, which a MediaView shows.
package com.google.android.gms.ads

/**
 * Declares no members, unlike the SDK's MediaContent, which has getAspectRatio and
 * hasVideoContent.
 */
interface MediaContent
