package app.theme

import android.view.View

internal class OverlayHiddenAction(private val owner: PreviewProvider) : Function1<Int, Unit> {

    override operator fun invoke(position: Int) {
        overLayoutOf(owner.owner).visibility = View.VISIBLE
        recyclerOverOf(owner.owner).scrollToPosition(position)
    }
}
