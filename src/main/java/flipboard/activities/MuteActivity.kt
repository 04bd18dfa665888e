package flipboard.activities

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.service.FlipboardManager
import ql.Id
import ql.Layout
import res.StringResources
import util.dpToPx

/**
 * The authors the user muted, by name (the id where none is known), each with a button that unmutes it (and mutes it again). The
 * changes apply (kept and sent) when the screen closes; its result is RESULT_OK when something changed.
 */
class MuteActivity : FlipboardActivity() {
    private val user = FlipboardManager.instance.user

    /** The muted authors as the screen opened, and whether each is still muted. */
    private val rows = ArrayList<Pair<String, BooleanArray>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(StringResources.settings_muted_authors)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        user.mutedAuthorIds.sorted().forEach { rows.add(it to booleanArrayOf(true)) }

        if (rows.isEmpty()) {
            setContentView(TextView(this).apply {
                setText(StringResources.mute_empty)
                val padding = dpToPx(24f)
                setPadding(padding, padding, padding, padding)
            })
            return
        }
        setContentView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = MutedAuthorsAdapter()
        })
    }

    override fun getPageId(): String = "mute"

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun finish() {
        var changed = false
        for ((authorId, muted) in rows) {
            if (!muted[0] && user.mutedAuthorIds.remove(authorId)) changed = true
            if (muted[0] && user.mutedAuthorIds.add(authorId)) changed = true
        }
        if (changed) user.saveMutes()
        setResult(if (changed) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        super.finish()
    }

    private inner class MutedAuthorsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(Layout.mute_list_row, parent, false)) {}

        override fun getItemCount(): Int = rows.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (authorId, muted) = rows[position]
            val known = user.mutedTargetAuthors.firstOrNull { it.authorID == authorId }
            holder.itemView.findViewById<TextView>(Id.mute_list_item_name).text = known?.authorDisplayName ?: known?.authorUsername ?: authorId
            val button = holder.itemView.findViewById<Button>(Id.mute_list_item_mute)
            button.setText(if (muted[0]) StringResources.mute_unmute_button else StringResources.mute_mute_button)
            button.setOnClickListener { _: View ->
                muted[0] = !muted[0]
                notifyItemChanged(holder.bindingAdapterPosition)
            }
        }
    }
}
