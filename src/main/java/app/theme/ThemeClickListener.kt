/*
 * Opens the store page of the clicked row's theme package from the adapter's activity.
 */
package app.theme

import android.view.View

internal class ThemeClickListener(private val owner: ThemeView.MainAdapter, val theme: ThemeModel) : View.OnClickListener {

    override fun onClick(v: View) {
        ThemeLoader.openStore(owner.themeView.activity, theme.packageName)
    }
}
