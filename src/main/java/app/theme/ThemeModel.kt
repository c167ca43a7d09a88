/*
 * Immutable theme entry whose data-class equality compares all six fields, which ThemeDiffCallback
 * relies on.
 */
package app.theme

internal data class ThemeModel(val title: String, val cover: String, val packageName: String, val downloads: Int, val rating: Float, val time: Long)
