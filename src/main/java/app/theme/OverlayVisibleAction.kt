package app.theme

import android.view.View

internal class OverlayVisibleAction(private val owner: PreviewOverProvider) : Function1<Int, Unit> {

    override operator fun invoke(position: Int) {
        overLayoutOf(owner.owner).visibility = View.GONE
        recyclerScreensOf(owner.owner).scrollToPosition(position)
    }
}
