/*
 * Hosts a theme screen: a list of themes, two galleries of bundled preview screenshots, an apply
 * button, share and options buttons and a banner ad. Views are looked up lazily after init
 * inflates the layout. attach wires the adapters, listeners and ad, and it must run before
 * bindApps, which reads activity. bindApps fills the theme list and counters, picks the apply
 * label and may show the rating prompt that attach judged due.
 */
package app.theme

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.util.Utils
import com.squareup.picasso.Picasso
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.ads.banner.BannerListener
import haisii.chalkboard.decoration.themeart.R

class ThemeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    /**
     * Each lookup is lazy and uses !!, so it throws if the inflated layout lacks the id; lookups
     * resolve only after init has inflated the layout.
     */
    private val ad: FrameLayout by lazy { findViewById(R.id.ads_container)!! }
    /**
     * Built on first use by the provider object passed to lazy; first touched in attach, when the
     * banner listener is set.
     */
    private val adView: Banner by lazy(BannerProvider(this))
    internal val recyclerScreens: RecyclerView by lazy { findViewById(R.id.recyclerScreens)!! }
    private val recyclerContents: RecyclerView by lazy { findViewById(R.id.recyclerContents)!! }
    internal val recyclerOver: RecyclerView by lazy { findViewById(R.id.recyclerOver)!! }
    private val btnApply: Button by lazy(ApplyButtonProvider(this))
    private val tvDlCount: TextView by lazy { findViewById(R.id.tvDlCount)!! }
    private val tvRating: TextView by lazy { findViewById(R.id.tvRating)!! }
    internal val overLayout: FrameLayout by lazy { findViewById(R.id.overLayout)!! }
    /**
     * Set in attach from stored timestamps and cleared by bindApps when the prompt is shown, so
     * one attach yields at most one prompt unless the flag is set again.
     */
    var ratingDue = false
    /**
     * The adapters are created lazily through provider objects; two are PreviewAdapter instances,
     * each bound to a different RecyclerView.
     */
    private val mainAdapter: MainAdapter by lazy(ThemeAdapterProvider(this))
    private val previewAdapter: PreviewAdapter by lazy(PreviewProvider(this))
    private val overPreviewAdapter: PreviewAdapter by lazy(PreviewOverProvider(this))
    /**
     * lateinit, so reading it before attach throws UninitializedPropertyAccessException; bindApps
     * and the adapters' Picasso calls all read it.
     */
    lateinit var activity: Activity

    init {
        // Inflates layout_theme into this FrameLayout itself, so the lazy findViewById lookups
        // search its children.
        inflate(context, R.layout.layout_theme, this)
    }

    fun attach(activity: Activity) {
        this.activity = activity
        // The overlay gallery starts hidden; hideOverlay treats VISIBLE as the open state.
        overLayout.visibility = View.INVISIBLE
        recyclerContents.adapter = mainAdapter
        recyclerScreens.adapter = previewAdapter
        recyclerOver.adapter = overPreviewAdapter
        // Makes the overlay gallery settle with an item at the centre after a scroll.
        CenterSnapHelper().attachToRecyclerView(recyclerOver)
        // A rating prompt is due when the theme was applied after the last prompt and the wait times have passed
        val prefs = activity.getSharedPreferences("custom_shared_preference", Context.MODE_PRIVATE)
        val appliedAt = prefs.getLong("apply_yes_time", 0L)
        val ratedAt = prefs.getLong("rate_yes_time", 0L)
        val shownAt = prefs.getLong("dialog_show_time", 0L)
        val askedCount = prefs.getInt("total_asked_for_rate_count", 0)
        // With more than three prior asks the wait grows with the count: askedCount 4 gives
        // 4*5*3600000 = 72,000,000 ms (20 hours) since rate_yes_time. With three or fewer, the
        // wait is 900000 ms (15 minutes). The second test also needs 300000 ms (5 minutes) since
        // the last prompt. With nothing stored all times are 0, so appliedAt > shownAt fails and
        // nothing is due until an apply is recorded.
        ratingDue = if (appliedAt > shownAt) {
            val wait = if (askedCount > 3) askedCount * 5 * 3600000L else 900000L
            System.currentTimeMillis() - ratedAt > wait && System.currentTimeMillis() - shownAt > 300000L
        } else false
        ViewCompat.setNestedScrollingEnabled(recyclerContents, false)
        findViewById<ImageButton>(R.id.share).setOnClickListener {
            // Any failure to start the chooser, such as having no share target, is caught and the
            // tap does nothing.
            try {
                val text =
                    "Hey!!\nI've got this unique themes to decorate my phone, you should try it once, it's free on Google Play, Download Now https://play.google.com/store/apps/details?id=${activity.packageName}"
                activity.startActivity(
                    Intent.createChooser(
                        Intent(
                            Intent.ACTION_SEND
                        ).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, text),
                        "Share using..."
                    )
                )
            } catch (e: Exception) {
            }
        }
        findViewById<ImageButton>(R.id.options).setOnClickListener {
            PopupMenu(activity, it).apply {
                val start = 1
                // Item ids are generated on each tap, so the when below compares against these
                // local values rather than fixed resource ids.
                val idRate = ViewCompat.generateViewId()
                menu.add(start, idRate, 1, "Rate")
                val idUnins = ViewCompat.generateViewId()
                menu.add(start, idUnins, 1, "Uninstall")
                val idPriv = ViewCompat.generateViewId()
                menu.add(start, idPriv, 1, "Privacy Policy")
                setOnMenuItemClickListener {
                    var res = false
                    // Returns true for any non-null item, so the click counts as handled even if
                    // its id matches none of the three.
                    it?.let {
                        when (it.itemId) {
                            idRate -> {
                                ThemeLoader.openStore(activity, activity.packageName)
                            }
                            idUnins -> {
                                // Opens the system uninstall screen for this app; if it cannot
                                // start, the exception is swallowed.
                                try {
                                    activity.startActivity(
                                        Intent(
                                            Intent.ACTION_DELETE, Uri.parse(
                                                "package:${activity.packageName}"
                                            )
                                        )
                                    )
                                } catch (ex: Exception) {
                                }
                            }
                            idPriv -> {
                                try {
                                    activity.startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://policy.example/privacy-policy")
                                        )
                                    )
                                } catch (ex: Exception) {
                                }
                            }
                        }
                        res = true
                    }
                    res
                }
            }.show()
        }
        btnApply.setOnClickListener {
            val act = activity
            // With no handler package known, the dialog depends on connectivity: online it only
            // reports the error, offline it also offers Reload through ReloadClickListener.
            if (ThemeLoader.handlerPackage.isNullOrBlank()) {
                if (Utils.isNetworkAvailable(act))
                    AlertDialog.Builder(act)
                        .setTitle("Oops!!It seems an error has occurred").setMessage("We can't locate an supported launcher installed on your smartphone\nTry again later").setPositiveButton("Ok", null).create().show()
                else
                    AlertDialog.Builder(act)
                        .setTitle("Oops!!It seems an error has occurred").setMessage("We're unable to find an supported launcher installed on your smartphone\nPlease connect to the internet at once and try to reload it once again").setPositiveButton("Reload", ReloadClickListener(this)).setNegativeButton("Cancel", null).create().show()
            } else {
                val pkg = ThemeLoader.handlerPackage
                // On API 30 and later the installed check is skipped and the launch attempt itself
                // decides, because package visibility rules there can hide other apps; a failed
                // launch lands in the catch below.
                if (Utils.isAppInstalled(act, pkg) || Build.VERSION.SDK_INT >= 30)
                    try {
                        Intent(Intent.ACTION_VIEW).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            // A null handlerActivity reaches the throw, which routes it to the
                            // catch and its install dialog, just as a failed launch does.
                            ThemeLoader.handlerActivity?.also {
                                setClassName(pkg, it)
                                putExtra("package", act.packageName)
                                act.startActivity(this)
                                // apply_yes_time is written only after startActivity returns
                                // without throwing, and attach needs that time to make a rating
                                // prompt due.
                                act.getSharedPreferences("custom_shared_preference", Context.MODE_PRIVATE)
                                    .edit().putLong("apply_yes_time", System.currentTimeMillis()).apply()
                            }
                                ?: throw NullPointerException()
                        }
                    } catch (ex: Exception) {
                        AlertDialog.Builder(act).setTitle("We can not find supported Launcher(ad) in phone").setMessage("Oh,You don't seem to have suitable Launcher app installed in your mobile\nWill you install this same launcher,if so I can redirect to the Play store?").setPositiveButton("Yes") { _, _ ->
                            try {
                                // Opens the launcher's store page with a market: URI; if no app
                                // handles it, the exception is ignored.
                                act.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + pkg)
                                    )
                                )
                            } catch (ex: android.content.ActivityNotFoundException) {
                            }
                        }.setNegativeButton("No", null).create().show()
                    }
                else
                    AlertDialog.Builder(act).setTitle("We can not find supported Launcher(ad) in phone").setMessage("Oh,You don't seem to have suitable Launcher app installed in your mobile\nWill you install this same launcher,if so I can redirect to the Play store?").setPositiveButton("Yes") { _, _ ->
                        try {
                            // Unlike the catch branch, this one uses the https store URL, which a
                            // browser can also open.
                            act.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)
                                )
                            )
                        } catch (ex: android.content.ActivityNotFoundException) {
                        }
                    }.setNegativeButton("No", null).create().show()
            }
        }
        // ThemeLoader receives this view only after the adapters and the apply listener are in
        // place.
        ThemeLoader.loadThemes(this)
        // The ad container becomes visible only once an ad arrives, and is set to GONE on failure
        // so it takes no layout space.
        adView.setBannerListener(object : BannerListener {
            override fun onReceiveAd(view: View?) {
                ad.visibility = View.VISIBLE
            }

            override fun onImpression(view: View?) {}
            override fun onClick(view: View?) {}

            override fun onFailedToReceiveAd(view: View?) {
                ad.visibility = View.GONE
            }
        })
        adView.loadAd()
    }

    /**
     * Restores the apply_ad label, which bindApps also uses when the handler launcher is not found
     * installed.
     */
    fun resetApplyButton() {
        btnApply.setText(R.string.apply_ad)
    }

    /**
     * Returns true only when it actually hid a visible overlay, so the caller can tell whether the
     * call did anything.
     */
    fun hideOverlay(): Boolean {
        return if (overLayout.visibility == View.VISIBLE) {
            overLayout.visibility = View.INVISIBLE
            true
        } else false
    }

    internal fun bindApps(list: List<ThemeModel>) {
        mainAdapter.submitList(list)
        // The counters show ThemeLoader defaults, not values taken from the submitted list.
        tvDlCount.text = "${ThemeLoader.defaultDownloads}+ Downloads"
        tvRating.text = "${ThemeLoader.defaultRating} Ratings"
        // The label stays apply_ad unless a handler package is known and reported installed, in
        // which case it becomes apply_normal.
        var labelId = R.string.apply_ad
        ThemeLoader.handlerPackage?.let {
            if (Utils.isAppInstalled(activity, it)) labelId = R.string.apply_normal
        }
        btnApply.setText(labelId)
        if (ratingDue) {
            // The flag is cleared and the prompt time saved before the dialog shows, so a later
            // bindApps does not prompt again and attach measures its 5-minute gap from now.
            ratingDue = false
            activity.getSharedPreferences("custom_shared_preference", Context.MODE_PRIVATE).edit()
                .putLong("dialog_show_time", System.currentTimeMillis()).apply()
            AlertDialog.Builder(activity)
                .setTitle("Does this Theme deserve your rating?")
                .setMessage("If you think that ${activity.resources.getString(R.string.app_name)} deserves a your applaud,\nPlease give us the time to rate this theme with your encouraging words,Thanks:)")
                .setPositiveButton("Rate", RateDialogClickListener(this)).setNegativeButton("Later", null)
                .create().show()
        }
    }

    /**
     * Each theme row opens that theme's store page.
     */
    internal inner class MainAdapter : ListAdapter<ThemeModel, ThemeViewHolder>(ThemeDiffCallback()) {
        /**
         * Gives code outside this inner class, such as listeners handed this adapter, access to
         * the enclosing ThemeView.
         */
        internal val themeView: ThemeView get() = this@ThemeView

        override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
            getItem(position).let { app ->
                holder.nameView.text = app.title
                // Loads the cover asynchronously into the row; passing a null callback means the
                // load result is not observed.
                Picasso.with(activity).load(app.cover).into(holder.cover, null)
                // A new listener is set on each bind, so a recycled row always opens the theme now
                // at its position.
                holder.itemView.setOnClickListener(ThemeClickListener(this, app))
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.row_column, parent, false)
            return ThemeViewHolder(view)
        }
    }

    /**
     * layoutId sets the row layout for each gallery; onItemClick is kept for PageClickListener,
     * which receives this adapter and the tapped index.
     */
    internal inner class PreviewAdapter(private val layoutId: Int, internal val onItemClick: (Int) -> Unit) :
        RecyclerView.Adapter<PreviewViewHolder>() {
        /**
         * A fixed list of five bundled screenshots, so both galleries always show the same five
         * items whatever the theme list holds.
         */
        private val screens: List<String> = listOf(
            "screen_1.webp",
            "screen_2.webp",
            "screen_3.webp",
            "screen_4.webp",
            "screen_5.webp"
        )

        override fun getItemCount() = screens.size

        override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
            val preview = screens[position]
            Picasso.with(activity).load("file:///android_asset/screens/${preview}")
                .into(holder.preview, null)
            holder.itemView.setOnClickListener(PageClickListener(this, position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return PreviewViewHolder(view)
        }
    }
}
