package app.theme

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import haisii.chalkboard.decoration.themeart.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = Catalogue.serve(Catalogue.stub)

    @After
    fun stop() = server.stop(0)

    @Test
    fun startShowsScreenshotsAndCatalogue() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Catalogue.await()
        val screens = activity.findViewById<RecyclerView>(R.id.recyclerScreens)
        assertEquals(5, screens.adapter!!.itemCount)
        assertNotNull(screens.findViewHolderForAdapterPosition(0))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.overLayout).visibility)
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.recyclerContents).adapter!!.itemCount)
        assertEquals("10000+ Downloads", activity.findViewById<TextView>(R.id.tvDlCount).text)
        assertEquals("4.6 Ratings", activity.findViewById<TextView>(R.id.tvRating).text)
    }
}
