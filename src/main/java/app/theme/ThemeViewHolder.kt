/*
 * Holds a theme row and caches its cover ImageView and name TextView, found once by id when the
 * holder is created so the adapter can fill them.
 */
package app.theme

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import haisii.chalkboard.decoration.themeart.R

internal class ThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal val cover: ImageView = itemView.findViewById<ImageView>(R.id.row_cover)
    internal val nameView: TextView = itemView.findViewById<TextView>(R.id.row_name)
}
