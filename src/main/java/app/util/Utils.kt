/*
 * Context checks for a connected active network and an installed package, callable on Utils or as
 * Context extensions.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager

object Utils {
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network yields null, which == true turns into false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            // Success means installed; only NameNotFoundException maps to false.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}

fun Context.isNetworkAvailable() = Utils.isNetworkAvailable(this)

fun Context.isAppInstalled(packageName: String) = Utils.isAppInstalled(this, packageName)
