/*
 * Handles a rate-dialog button by recording the current time and adding one to the ask counter in
 * private preferences, then opening this app's store page.
 */
package app.theme

import android.content.Context
import android.content.DialogInterface

internal class RateDialogClickListener(private val host: ThemeView) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val context = host.activity
        with(context.getSharedPreferences("custom_shared_preference", Context.MODE_PRIVATE)) {
            // The counter is read from the same preferences and incremented, starting from 0 when
            // absent, and apply writes the change asynchronously.
            edit().putLong("rate_yes_time", System.currentTimeMillis()).putInt(
                "total_asked_for_rate_count",
                getInt("total_asked_for_rate_count", 0).plus(1)
            ).apply()
        }
        ThemeLoader.openStore(context, context.packageName)
    }
}
