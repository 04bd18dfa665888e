package flipboard.activities

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the video feed that shows one [ListItem]. */
abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: ListItem)
}
