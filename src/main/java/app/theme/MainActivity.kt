/*
 * Shows one ThemeView as the whole content view and attaches it after setContentView.
 */
package app.theme

import android.app.Activity
import android.os.Bundle

class MainActivity : Activity() {
    private lateinit var themeView: ThemeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeView = ThemeView(this)
        setContentView(themeView)
        themeView.attach(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // A false hideOverlay result lets back reach the default handling, which finishes the
        // activity.
        if (!themeView.hideOverlay()) super.onBackPressed()
    }
}
