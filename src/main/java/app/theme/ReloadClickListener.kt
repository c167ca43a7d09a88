/*
 * Dialog button handler that starts a new theme load for the host view; ThemeLoader ignores it
 * while a load is pending.
 */
package app.theme

import android.content.DialogInterface

internal class ReloadClickListener(private val host: ThemeView) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        ThemeLoader.loadThemes(host)
    }
}
