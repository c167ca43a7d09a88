/*
 * Creates a new MainAdapter of the owning ThemeView on every invoke.
 */
package app.theme

internal class ThemeAdapterProvider(private val owner: ThemeView) : Function0<ThemeView.MainAdapter> {

    override fun invoke(): ThemeView.MainAdapter {
        return owner.MainAdapter()
    }
}
