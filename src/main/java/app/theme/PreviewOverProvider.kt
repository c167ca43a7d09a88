package app.theme

import haisii.chalkboard.decoration.themeart.R

internal class PreviewOverProvider(internal val owner: ThemeView) : kotlin.jvm.functions.Function0<ThemeView.PreviewAdapter> {

    override fun invoke(): ThemeView.PreviewAdapter {
        return app.theme.PreviewAdapter(R.layout.preview_over, OverlayVisibleAction(this))
    }
}
