/*
 * Robolectric tests running MainActivity against the loopback catalogue: theme listing, cache
 * fallback, the apply button and the rating prompt. start() returns a resumed activity only after
 * ThemeLoader finishes, so serve, online and install must come before it. Prompt timing is seeded
 * through shared preferences.
 */
package app.theme

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo.DetailedState
import android.net.NetworkInfo.State
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import haisii.chalkboard.decoration.themeart.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class CatalogueAndApplyTest {
    private val app = RuntimeEnvironment.getApplication()
    private val own = app.packageName
    private val prefs = app.getSharedPreferences("custom_shared_preference", Context.MODE_PRIVATE)
    /**
     * The loader writes the raw catalogue response into this file and lists from it when the
     * server gives nothing.
     */
    private val cache = File(app.cacheDir, "themes.json")

    /**
     * JUnit makes a new instance per test, so every test starts from the stub catalogue with
     * ThemeLoader's shared fields reset.
     */
    init {
        Catalogue.serve(Catalogue.stub)
    }

    @After
    fun stop() = Catalogue.stop()

    private fun online(on: Boolean) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        if (on) ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED) else null
    )

    private fun install(packageName: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = packageName })

    /**
     * setup runs create, start and resume; await then idles the main looper while
     * ThemeLoader.loading stays true, for at most ten seconds.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { Catalogue.await() }

    private fun MainActivity.titles() = (findViewById<RecyclerView>(R.id.recyclerContents).adapter as ListAdapter<*, *>)
        .currentList.map { (it as ThemeModel).title }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.themeView() = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ThemeView

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?

    private fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun catalogueFromServerIsListedNewestFirstAndCached() {
        // The handler field is Base64 of package:activity, split at the colon into handlerPackage
        // and handlerActivity.
        val handler = Base64.getEncoder().encodeToString("org.example.launcher:org.example.launcher.Apply".toByteArray())
        // The entry for this app's own package supplies the header (2000 gives "2000+ Downloads",
        // 4.1 gives "4.1 Ratings") and is not listed; the string entry and the installed package
        // are left out, and the rest sort by time descending, so New (3) precedes Old (1).
        val json = """{"handler":"$handler","themes":[{"packageName":"$own","downloads":2000,"rating":4.1},"not an object",
            {"name":"Old","packageName":"org.example.old","urlThumb":"$COVER","time":1},
            {"name":"New","packageName":"org.example.new","urlThumb":"$COVER","time":3},{"name":"Installed","packageName":"org.example.installed","time":2}]}"""
        Catalogue.serve(json)
        install("org.example.installed")
        val activity = start()
        assertEquals(listOf("New", "Old"), activity.titles())
        assertEquals("2000+ Downloads", activity.text(R.id.tvDlCount))
        assertEquals("4.1 Ratings", activity.text(R.id.tvRating))
        assertEquals(json, cache.readText())
        assertEquals("org.example.launcher", ThemeLoader.handlerPackage)
        assertEquals("org.example.launcher.Apply", ThemeLoader.handlerActivity)
    }

    @Test
    fun catalogueWithoutServerComesFromCache() {
        online(false)
        val none = start()
        assertEquals(emptyList<String>(), none.titles())
        assertEquals(app.getString(R.string.apply_ad), none.text(R.id.btn_apply))

        cache.writeText(Catalogue.stub)
        // Offline with a cache file, the cached stub gives these three titles in this order.
        assertEquals(listOf("Green Garden", "Orange Sunset", "Blue Night"), start().titles())

        online(true)
        // An empty response body leaves the three cached themes listed.
        Catalogue.serve("")
        assertEquals(3, start().titles().size)
    }

    @Test
    fun applyLabelFollowsInstalledLauncher() {
        assertEquals(app.getString(R.string.apply_ad), start().text(R.id.btn_apply))
        install("org.example.launcher")
        // Installing the package the stub handler names switches the label from apply_ad to
        // apply_normal.
        assertEquals(app.getString(R.string.apply_normal), start().text(R.id.btn_apply))
    }

    @Test
    fun applyStartsHandlerOrOffersLauncherStorePage() {
        val activity = start()
        activity.findViewById<View>(R.id.btn_apply).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName("org.example.launcher", "org.example.launcher.ApplyThemeActivity"), intent.component)
        // The started handler gets this app's package in the package extra, and apply_yes_time is
        // recorded.
        assertEquals(own, intent.getStringExtra("package"))
        assertTrue(prefs.getLong("apply_yes_time", 0L) > 0L)

        // With checkActivities on, the handler start fails and brings up the dialog; turning it
        // off lets the store intent be recorded.
        shadowOf(app).checkActivities(true)
        activity.findViewById<View>(R.id.btn_apply).performClick()
        shadowOf(app).checkActivities(false)
        dialog()!!.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Uri.parse("market://details?id=org.example.launcher"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun applyWithoutHandlerOffersReloadOnlyOffline() {
        // A catalogue without a handler field, served before start so the first load reads it.
        Catalogue.serve("""{"themes":[{"name":"Only","packageName":"org.example.only","urlThumb":"$COVER"}]}""")
        online(false)
        val activity = start()
        activity.findViewById<View>(R.id.btn_apply).performClick()
        val offline = dialog()!!
        // Offline, the dialog offers Cancel, and its positive button reloads once the network is
        // back.
        assertEquals("Cancel", offline.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        online(true)
        offline.press(DialogInterface.BUTTON_POSITIVE)
        Catalogue.await()
        assertEquals(listOf("Only"), activity.titles())

        activity.findViewById<View>(R.id.btn_apply).performClick()
        val ok = dialog()!!
        // Online with no handler, the dialog only reports it can't locate one: Ok is shown and the
        // negative button is gone.
        assertTrue(shadowOf(ok).message.contains("can't locate"))
        assertEquals("Ok", ok.getButton(DialogInterface.BUTTON_POSITIVE).text)
        assertEquals(View.GONE, ok.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
    }

    /**
     * Seeds prefs as if the apply was a minute ago, the last prompt ten minutes ago, and the last
     * rating ratedAgo ago.
     */
    private fun due(askedCount: Int, ratedAgo: Long) {
        val now = System.currentTimeMillis()
        prefs.edit().putLong("apply_yes_time", now - 60000L).putLong("dialog_show_time", now - 600000L)
            .putLong("rate_yes_time", now - ratedAgo).putInt("total_asked_for_rate_count", askedCount).commit()
    }

    @Test
    fun ratingPromptShowsOnceAndRateCounts() {
        // A recent apply_yes_time is enough for the first start to show the prompt.
        prefs.edit().putLong("apply_yes_time", System.currentTimeMillis()).commit()
        val activity = start()
        val prompt = dialog()!!
        assertEquals("Does this Theme deserve your rating?", shadowOf(prompt).title)
        assertTrue(prefs.getLong("dialog_show_time", 0L) > 0L)
        prompt.press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(prefs.getLong("rate_yes_time", 0L) > 0L)
        assertEquals(1, prefs.getInt("total_asked_for_rate_count", 0))
        // Rating stores rate_yes_time, counts one prompt and opens this app's store page.
        assertEquals(Uri.parse("market://details?id=$own"), shadowOf(activity).nextStartedActivity.data)
        // Another load on the same view shows no second prompt.
        ThemeLoader.loadThemes(activity.themeView())
        Catalogue.await()
        assertSame(prompt, dialog())

        due(0, 16 * 60000L)
        val later = start()
        val rated = prefs.getLong("rate_yes_time", 0L)
        assertTrue(prompt !== dialog())
        // Sixteen minutes after a rating at count 0 a new prompt shows; declining keeps
        // rate_yes_time and starts nothing.
        dialog()!!.press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(rated, prefs.getLong("rate_yes_time", 0L))
        assertNull(shadowOf(later).nextStartedActivity)
    }

    @Test
    fun ratingWaitGrowsAfterThreePrompts() {
        // At count 3, sixteen minutes is enough; at count 4 it is too soon, while twenty-one hours
        // is enough.
        due(3, 16 * 60000L)
        start()
        val shown = dialog()!!
        due(4, 16 * 60000L)
        start()
        assertSame(shown, dialog())
        due(4, 21 * 3600000L)
        start()
        assertTrue(shown !== dialog())
    }

    private companion object {
        /**
         * Local asset URI used as the themes' thumbnail URL.
         */
        const val COVER = "file:///android_asset/screens/screen_1.webp"
    }
}
