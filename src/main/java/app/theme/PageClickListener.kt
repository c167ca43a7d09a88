/*
 * Forwards a click to the preview adapter's onItemClick with the position captured when the
 * listener was made.
 */
package app.theme

import android.view.View

internal class PageClickListener(private val owner: ThemeView.PreviewAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        owner.onItemClick(position)
    }
}
