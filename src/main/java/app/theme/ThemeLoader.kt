/*
 * Loads the theme list for a ThemeView and opens store pages. loadThemes picks one source: a
 * network fetch that refreshes a cached JSON file or falls back to it, the cached file alone when
 * offline, or, with neither, an immediate reset of the apply button. Fetching and parsing run off
 * the main thread, and results come back through a main-looper Handler. There the shared loading
 * flag is cleared, and the view either receives the sorted list or has its apply button reset. The
 * loading flag blocks overlapping loads, and parsing also updates the shared defaults and handler
 * fields.
 */
package app.theme

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import app.util.isAppInstalled
import app.util.isNetworkAvailable
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.URL
import java.util.Collections
import java.util.concurrent.Executor
import java.util.concurrent.Executors

internal object ThemeLoader {
    /**
     * Reads the cache file one task at a time.
     */
    private val ioExecutor = Executors.newSingleThreadExecutor()
    private val networkExecutor = Executors.newFixedThreadPool(3)
    private val mainExecutor = MainThreadExecutor()

    /**
     * Replaced by the app's own entry whenever a parsed list contains it; written from worker
     * threads, hence volatile.
     */
    @Volatile
    var defaultDownloads = 500
    @Volatile
    var defaultRating = 4.8f
    /**
     * Set from the decoded handler field only when it splits into exactly two parts on ":", and
     * otherwise kept.
     */
    @Volatile
    var handlerPackage: String = ""
    @Volatile
    var handlerActivity: String = ""
    /**
     * Set by loadThemes and cleared on the main thread by the task that finishes; a task that
     * finds it already false drops its result.
     */
    @Volatile
    var loading: Boolean = false
    var themesUrl = "http://203.0.113.10/themeslist.json"

    private class MainThreadExecutor : Executor {
        /**
         * Bound to the main looper, so every posted command runs on the UI thread in the order
         * posted.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            mainHandler.post(command)
        }
    }

    /**
     * Returns an empty list when the JSON cannot be read or has no themes array.
     */
    private fun parseThemes(activity: Activity, json: String): List<ThemeModel> {
        val themes = arrayListOf<ThemeModel>()
        try {
            val obj = JSONObject(json)
            try {
                // "handler" holds a Base64 encoded "package:activity" pair
                val decodedHandler = Base64.decode(obj.getString("handler"), Base64.DEFAULT)
                val handler = String(decodedHandler)
                if (handler.indexOf(":") >= 0) {
                    // "pkg:Act" gives two parts and is used; a string with a second colon gives
                    // three and is ignored.
                    val infos = handler.split(":")
                    if (infos.size == 2) {
                        handlerPackage = infos[0]
                        handlerActivity = infos[1]
                    }
                }
            } catch (e: Exception) {
                // A bad handler field is logged and theme parsing still goes on.
                e.printStackTrace()
            }

            val selfPackage = activity.packageName
            val array = obj.getJSONArray("themes")
            val count = array.length()
            for (i in 0 until count) {
                try {
                    // getJSONObject throws for an element that is not an object, which skips only
                    // that element.
                    val theme = parseTheme(array.getJSONObject(i))
                    // The app's own entry only supplies its download count and rating;
                    // themes that are already installed are not listed.
                    when {
                        theme.packageName == selfPackage -> {
                            defaultDownloads = theme.downloads
                            defaultRating = theme.rating
                        }
                        activity.isAppInstalled(theme.packageName) -> Unit
                        else -> themes.add(theme)
                    }
                } catch (e: JSONException) {
                    // just skip invalid theme
                }
            }
            // Newest first; lists of fewer than two are not sorted.
            if (themes.size > 1) {
                Collections.sort(themes, ThemeComparator())
            }
        } catch (e: Exception) {
            // can't read themes
        }
        return themes
    }

    private fun parseTheme(json: JSONObject): ThemeModel {
        // Absent fields fall back to empty strings, 500 downloads, a 4.8 rating and time 0, so
        // building a model from an object does not throw.
        val title = json.optString("name", "")
        val cover = json.optString("urlThumb", "")
        val packageName = json.optString("packageName", "")
        val downloads = json.optInt("downloads", 500)
        val rating = json.optDouble("rating", 4.8).toFloat()
        return ThemeModel(title, cover, packageName, downloads, rating, json.optLong("time"))
    }

    fun loadThemes(view: ThemeView) {
        // Returns at once while a load is pending.
        if (loading) {
            return
        }
        loading = true
        val context = view.activity
        // The same file that RemoteThemeTask writes and CachedThemeTask reads.
        val cacheFile = File(context.cacheDir, "themes.json")
        when {
            context.isNetworkAvailable() -> networkExecutor.execute(RemoteThemeTask(cacheFile, view))
            cacheFile.exists() -> ioExecutor.execute(CachedThemeTask(cacheFile, view))
            else -> mainExecutor.execute(FallbackThemeTask(view))
        }
    }

    /**
     * Fetches the list and caches any non-empty reply; on failure or an empty reply it falls back
     * to the cache file, if one exists.
     */
    internal class RemoteThemeTask(private val file: File, private val view: ThemeView) : Runnable {

        override fun run() {
            var json = ""
            try {
                // Any failure leaves json empty, which selects the cache path below.
                json = URL(themesUrl).readText()
            } catch (e: Exception) {
            }
            if (json.isEmpty()) {
                if (file.exists()) {
                    json = try {
                        file.readText()
                    } catch (e: Exception) {
                        ""
                    }
                }
            } else {
                try {
                    // A write error is ignored and the fetched JSON is still parsed.
                    file.writeText(json)
                } catch (e: Exception) {
                }
            }

            if (json.isEmpty()) {
                // The reset runs only if loading has not already been cleared.
                mainExecutor.execute {
                    if (!loading) {
                        return@execute
                    }
                    loading = false
                    view.resetApplyButton()
                }
            } else {
                val themes = parseThemes(view.activity, json)
                // This check runs on the worker thread, and the posted block clears loading
                // without checking again.
                if (!loading) {
                    return
                }
                mainExecutor.execute {
                    loading = false
                    if (themes.isEmpty()) {
                        view.resetApplyButton()
                    } else {
                        view.bindApps(themes)
                    }
                }
            }
        }
    }

    /**
     * Offline path: reads the cache file and hands either the parsed list or a reset to the main
     * thread.
     */
    internal class CachedThemeTask(private val file: File, private val view: ThemeView) : Runnable {

        override fun run() {
            val json = try {
                file.readText()
            } catch (e: Exception) {
                ""
            }
            if (json.isEmpty()) {
                mainExecutor.execute {
                    if (!loading) {
                        return@execute
                    }
                    loading = false
                    view.resetApplyButton()
                }
            } else {
                // Parsing stays on the IO thread; only the view calls are posted.
                val themes = parseThemes(view.activity, json)
                mainExecutor.execute {
                    if (!loading) {
                        return@execute
                    }
                    loading = false
                    if (themes.isEmpty()) {
                        view.resetApplyButton()
                    } else {
                        view.bindApps(themes)
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread when there is neither network nor cache, clearing loading and
     * resetting the apply button.
     */
    internal class FallbackThemeTask(private val view: ThemeView) : Runnable {

        override fun run() {
            if (!loading) {
                return
            }
            loading = false
            view.resetApplyButton()
        }

    }

    fun openStore(activity: Activity, packageName: String) {
        try {
            // Tries the store app's market: link first; if starting it throws, the web store page
            // for the same package is opened instead.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: Exception) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }
}
