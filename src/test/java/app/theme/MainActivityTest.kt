/*
 * Robolectric UI tests for MainActivity on the stub catalogue: the screenshot list and its
 * overlay, overlay snapping, catalogue row and share intents, the options menu and the ad
 * container. The activity is built once per test instance; tests that need the catalogue call
 * Catalogue.await first, and intents are read from the shadow activity's started queue.
 */
package app.theme

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.startapp.sdk.ads.banner.Banner
import haisii.chalkboard.decoration.themeart.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Must precede the activity field, since Kotlin runs initializers in declaration order and the
     * catalogue has to be served before the activity starts loading.
     */
    init {
        Catalogue.serve(Catalogue.stub)
    }

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val own = "haisii.chalkboard.decoration.themeart"

    @After
    fun stop() = Catalogue.stop()

    /**
     * Advances the main looper two seconds so scrolls and flings settle.
     */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun list(id: Int) = activity.findViewById<RecyclerView>(id)

    private fun RecyclerView.shows(position: Int): Boolean {
        val manager = layoutManager as LinearLayoutManager
        // True only when the item is completely on screen.
        return position in manager.findFirstCompletelyVisibleItemPosition()..manager.findLastCompletelyVisibleItemPosition()
    }

    /**
     * Takes the next intent the activity started, or null.
     */
    private fun started() = shadowOf(activity).nextStartedActivity

    @Test
    fun startShowsScreenshotsAndCatalogue() {
        Catalogue.await()
        val screens = list(R.id.recyclerScreens)
        // The stub gives five screenshots, a hidden overlay, three themes and its header figures.
        assertEquals(5, screens.adapter!!.itemCount)
        assertNotNull(screens.findViewHolderForAdapterPosition(0))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.overLayout).visibility)
        assertEquals(3, list(R.id.recyclerContents).adapter!!.itemCount)
        assertEquals("10000+ Downloads", activity.findViewById<TextView>(R.id.tvDlCount).text)
        assertEquals("4.6 Ratings", activity.findViewById<TextView>(R.id.tvRating).text)
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.paddingTop, "7px").build()
        // The attribute-set constructor keeps padding from XML.
        assertEquals(7, ThemeView(activity, attrs).paddingTop)
    }

    @Test
    fun screenshotOpensOverlayAndBackClosesIt() {
        val overlay = activity.findViewById<View>(R.id.overLayout)
        val screens = list(R.id.recyclerScreens)
        val over = list(R.id.recyclerOver)
        // Item 2 starts partly off screen; tapping it opens the overlay there, and tapping it in
        // the overlay closes it with the main list scrolled to 2.
        assertFalse(screens.shows(2))
        screens.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        frames()
        assertEquals(View.VISIBLE, overlay.visibility)
        assertTrue(over.shows(2))
        over.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        frames()
        assertNotEquals(View.VISIBLE, overlay.visibility)
        assertTrue(screens.shows(2))

        screens.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // With the overlay open, back only closes it; the next back finishes.
        activity.onBackPressed()
        assertNotEquals(View.VISIBLE, overlay.visibility)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun overlaySnapsToNearestScreenshotStart() {
        val over = list(R.id.recyclerOver)
        val manager = over.layoutManager!!
        val snap = over.onFlingListener as CenterSnapHelper
        // Two thirds of a width in, item 1 is nearest, and snapping puts its left edge at zero.
        over.scrollBy(over.width * 2 / 3, 0)
        val nearest = snap.findSnapView(manager)!!
        assertEquals(1, manager.getPosition(nearest))
        over.scrollBy(snap.calculateDistanceToFinalSnap(manager, nearest)[0], 0)
        assertEquals(0, nearest.left)

        // A fast fling passes item 1 and still settles with the first child's left edge at zero.
        assertTrue(over.fling(4000, 0))
        frames()
        val first = manager.getChildAt(0)!!
        assertTrue(manager.getPosition(first) > 1)
        assertEquals(0, first.left)
    }

    @Test
    fun catalogueRowOpensThatThemesStorePage() {
        Catalogue.await()
        val row = list(R.id.recyclerContents).findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()
        // The first stub row opens its package's market page.
        assertEquals(Uri.parse("market://details?id=org.example.theme.greengarden"), started().data)

        val web = "https://play.google.com/store/apps/details?id=org.example.theme.greengarden"
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        // A resolvable web URL with checkActivities on makes the unresolved market intent fail, so
        // the row falls back to the web store page.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser)
        shadowOf(activity.application).checkActivities(true)
        row.performClick()
        assertEquals(Uri.parse(web), started().data)
    }

    @Test
    fun shareSendsOwnStoreLink() {
        // Share wraps a plain-text send carrying this app's store link in a chooser.
        activity.findViewById<View>(R.id.share).performClick()
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://play.google.com/store/apps/details?id=$own"))
    }

    @Test
    fun optionsMenuRatesUninstallsAndShowsPolicy() {
        activity.findViewById<View>(R.id.options).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        assertEquals(listOf("Rate", "Uninstall", "Privacy Policy"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        val expected = listOf(
            Intent.ACTION_VIEW to "market://details?id=$own",
            Intent.ACTION_DELETE to "package:$own",
            Intent.ACTION_VIEW to "https://policy.example/privacy-policy"
        )
        // Each menu item starts one intent, in menu order: rate on the market, uninstall this
        // package, then the policy page.
        for (i in expected.indices) {
            assertTrue(menu.performIdentifierAction(menu.getItem(i).itemId, 0))
            val intent = started()
            assertEquals(expected[i], intent.action to intent.dataString)
        }
    }

    @Test
    fun bannerAsksForAdAndHidesContainerOnFailure() {
        val container = activity.findViewById<View>(R.id.ads_container)
        // Banner.loadAd reports every load as failed, so GONE shows the failure callback hiding
        // the container.
        assertSame(container, activity.findViewById<Banner>(R.id.banner).parent)
        assertEquals(View.GONE, container.visibility)
    }
}
