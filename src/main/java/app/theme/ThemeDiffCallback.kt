/*
 * Tells DiffUtil that two rows are the same item when their package names match, and unchanged
 * only when every ThemeModel field is equal.
 */
package app.theme

import androidx.recyclerview.widget.DiffUtil

internal class ThemeDiffCallback : DiffUtil.ItemCallback<ThemeModel>() {

    override fun areContentsTheSame(oldItem: ThemeModel, newItem: ThemeModel): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: ThemeModel, newItem: ThemeModel): Boolean {
        return oldItem.packageName == newItem.packageName
    }
}
