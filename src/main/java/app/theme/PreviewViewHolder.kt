/*
 * Holds one preview item and finds its preview ImageView once, when the holder is created, so
 * binding need not search again.
 */
package app.theme

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import haisii.chalkboard.decoration.themeart.R

internal class PreviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal val preview: ImageView = itemView.findViewById<ImageView>(R.id.preview)
}
