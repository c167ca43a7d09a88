// Stand-in for the ad SDK's banner listener (the SDK is not served here): the four callbacks
// that ThemeView overrides.
package com.startapp.sdk.ads.banner

import android.view.View

interface BannerListener {
    fun onReceiveAd(view: View?)
    fun onFailedToReceiveAd(view: View?)
    fun onImpression(view: View?)
    fun onClick(view: View?)
}
