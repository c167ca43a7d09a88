/*
 * Snaps a horizontal RecyclerView so that the child whose decorated start lies nearest the start
 * padding lines up with it. attachToRecyclerView stores the view's context, and createScroller
 * needs it to build a CenterSmoothScroller. That scroller then asks calculateDistanceToFinalSnap
 * for its offset. One horizontal OrientationHelper is built on first use and shared by both
 * lookups.
 */
package app.theme

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

internal class CenterSnapHelper : LinearSnapHelper() {
    /**
     * Built from the first layout manager passed in and reused for every later one.
     */
    private var orientationHelper: OrientationHelper? = null
    /**
     * Set on attach; attaching null clears it.
     */
    internal var context: Context? = null

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        context = recyclerView?.context
        super.attachToRecyclerView(recyclerView)
    }

    override fun createScroller(layoutManager: RecyclerView.LayoutManager): RecyclerView.SmoothScroller? {
        // Gives no scroller, and so no animated snap, until a RecyclerView has been attached.
        return context?.let { CenterSmoothScroller(this, layoutManager, it) }
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val helper = getOrientationHelper(layoutManager)
        var minimumCenterView: View? = null
        val childCount = layoutManager.childCount
        // With no children the result stays null.
        if (childCount != 0) {
            var minimumCenter = Int.MAX_VALUE
            // This is the start edge after padding, not the middle of the list.
            val center = helper.startAfterPadding
            for (i in 0 until childCount) {
                val child = layoutManager.getChildAt(i)
                val distance = Math.abs(helper.getDecoratedStart(child) - center)
                // Strict less-than, so on a tie the earlier child wins.
                if (distance < minimumCenter) {
                    minimumCenter = distance
                    minimumCenterView = child
                }
            }
        }
        return minimumCenterView
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val out = IntArray(2)
        val helper = getOrientationHelper(layoutManager)
        // Only the x offset is filled and y stays 0; a child starting at 120 with 16 px of padding
        // gives 104.
        out[0] = helper.getDecoratedStart(targetView) - helper.startAfterPadding
        return out
    }

    private fun getOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        orientationHelper?.let {
            return it
        }
        val newHelper = OrientationHelper.createHorizontalHelper(layoutManager)
        orientationHelper = newHelper
        return newHelper
    }
}
