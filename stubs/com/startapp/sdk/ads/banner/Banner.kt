// Stand-in for the ad SDK's banner view (the SDK is not served here, and no ad network can be
// reached): an empty view that a layout can hold; loadAd reports that no ad was received.
package com.startapp.sdk.ads.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class Banner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var listener: BannerListener? = null

    fun setBannerListener(listener: BannerListener) {
        this.listener = listener
    }

    fun loadAd() {
        // Fails at once with no request, unlike the SDK, which fetches an ad.
        listener?.onFailedToReceiveAd(this)
    }
}
