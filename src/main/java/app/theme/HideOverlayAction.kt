/*
 * Given a screenshot position, hides the overlay layout and scrolls the main screenshot list
 * there.
 */
package app.theme

import android.view.View

internal class HideOverlayAction(private val owner: PreviewOverProvider) : Function1<Int, Unit> {

    override operator fun invoke(position: Int) {
        owner.owner.overLayout.visibility = View.GONE
        owner.owner.recyclerScreens.scrollToPosition(position)
    }
}
