/*
 * Smooth scroller that moves a horizontal list until the target item's start lines up with the
 * list's start padding, taking the offset from the snap helper.
 */
package app.theme

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

internal class CenterSmoothScroller(
    private val snapHelper: CenterSnapHelper,
    private val layoutManager: RecyclerView.LayoutManager,
    context: Context
) : LinearSmoothScroller(context) {

    override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
        val snapDistances = snapHelper.calculateDistanceToFinalSnap(layoutManager, targetView)
        val dx = snapDistances[0]
        val dy = snapDistances[1]
        val time = calculateTimeForScrolling(Math.abs(dx)).toDouble()
        // Duration is the linear scroll time for |dx| divided by 0.3356, rounded up and clamped to
        // 1..1000 ms; a time of 100 gives ceil(297.97) = 298. The snap helper always leaves dy at
        // 0.
        action.update(dx, dy, Math.max(1, Math.min(1000, Math.ceil(time / 0.3356).toInt())), mDecelerateInterpolator)
    }

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // Works out to 100 ms per inch of screen: at 400 dpi each pixel takes 0.25 ms.
        return 100f / displayMetrics.densityDpi
    }
}
