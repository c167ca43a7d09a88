package app.theme

internal class ThemeAdapterProvider(private val owner: ThemeView) : kotlin.jvm.functions.Function0<ThemeView.MainAdapter> {

    override fun invoke(): ThemeView.MainAdapter {
        return app.theme.MainAdapter()
    }
}
