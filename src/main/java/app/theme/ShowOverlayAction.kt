/*
 * Given a screenshot position, shows the overlay layout and scrolls the overlay list there.
 */
package app.theme

import android.view.View

internal class ShowOverlayAction(private val owner: PreviewProvider) : Function1<Int, Unit> {

    override operator fun invoke(position: Int) {
        owner.owner.overLayout.visibility = View.VISIBLE
        owner.owner.recyclerOver.scrollToPosition(position)
    }
}
