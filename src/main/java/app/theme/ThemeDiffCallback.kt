package app.theme

import androidx.recyclerview.widget.DiffUtil

internal class ThemeDiffCallback : DiffUtil.ItemCallback<ThemeModel>() {

    override fun a(oldItemPosition: ThemeModel, newItemPosition: ThemeModel): Boolean {
        return oldItemPosition == newItemPosition
    }

    override fun b(oldItemPosition: ThemeModel, newItemPosition: ThemeModel): Boolean {
        return oldItemPosition.packageName == newItemPosition.packageName
    }
}
