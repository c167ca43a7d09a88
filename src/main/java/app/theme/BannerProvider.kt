/*
 * Returns the banner ad view, found by id in the owning ThemeView anew on every invoke.
 */
package app.theme

import com.startapp.sdk.ads.banner.Banner
import haisii.chalkboard.decoration.themeart.R

internal class BannerProvider(private val owner: ThemeView) : Function0<Banner> {

    override fun invoke(): Banner {
        return owner.findViewById(R.id.banner)
    }
}
