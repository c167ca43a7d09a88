/*
 * Builds a ThemeView preview adapter on the preview layout, paired with a ShowOverlayAction that
 * receives this provider.
 */
package app.theme

import haisii.chalkboard.decoration.themeart.R

internal class PreviewProvider(internal val owner: ThemeView) : Function0<ThemeView.PreviewAdapter> {

    override fun invoke(): ThemeView.PreviewAdapter {
        return owner.PreviewAdapter(R.layout.preview, ShowOverlayAction(this))
    }
}
