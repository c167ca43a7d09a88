package app.theme

import androidx.recyclerview.widget.DiffUtil

internal class ThemeDiffCallback : DiffUtil.ItemCallback<ThemeModel>() {

    override fun areContentsTheSame(oldItemPosition: ThemeModel, newItemPosition: ThemeModel): Boolean {
        return oldItemPosition == newItemPosition
    }

    override fun areItemsTheSame(oldItemPosition: ThemeModel, newItemPosition: ThemeModel): Boolean {
        return oldItemPosition.packageName == newItemPosition.packageName
    }
}
