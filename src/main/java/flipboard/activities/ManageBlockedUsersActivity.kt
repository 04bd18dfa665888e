/*
 * Lists the users this account has blocked and lets each row be switched between blocked and
 * unblocked, sending nothing while the screen is open. The list comes from one getBlockedUsers
 * request, and each of its items becomes a BlockItem that starts checked. The row button flips an
 * item's checked flag in place. When the activity finishes, the IDs of unchecked items go out in
 * one updateBlockedUsers call. The empty screen follows the list, set after the first response and
 * from the adapter's list-change callback.
 */
package flipboard.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import util.getColorCompat
import util.getDrawableCompat
import util.observeOnMain
import util.subscribeOnIo
import flipboard.gui.InfoPopup
import flipboard.gui.Toaster
import flipboard.model.FeedSectionLink
import flipboard.service.FlipboardManager
import hn.ActivityTransformers
import rx.DefaultSubscriber
import util.ColorUtils
import app.cache.replaceCharWithDrawable
import ql.Color2
import ql.DrawableResources
import ql.Id
import ql.Layout
import ql.StringResources

class ManageBlockedUsersActivity : FlipboardActivity() {

    /**
     * Set in onCreate before the request starts; persistBlockedUsers reads its current list.
     */
    private lateinit var blockAdapter: BlockedUsersAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layout.activity_manage_blocked_users)

        toolbar().setTitle(getText(StringResources.manage_blocked_users_title))

        val emptyScreen = setupEmptyState()
        // Hidden until a response arrives, so the empty message does not show while loading.
        emptyScreen.visibility = View.GONE

        actionBarHelper.init()

        // The adapter calls this with whether the list is empty each time a submitted list is
        // committed.
        blockAdapter = BlockedUsersAdapter { isEmpty ->
            emptyScreen.visibility = if (isEmpty) View.VISIBLE else View.GONE
        }

        findViewById<RecyclerView>(Id.blocked_users_list).adapter = blockAdapter

        val m = FlipboardManager.getAppState()
            .flapClient
            .client
            .getBlockedUsers("flipboard")
            .compose(ActivityTransformers.from(this))

        m
            .subscribeOnIo()
            .observeOnMain()
            .doOnNext { response ->
                val responseItems = response.items.map { BlockItem(it) }
                blockAdapter.submitList(responseItems)
                updateEmptyState()
            }
            .subscribe(DefaultSubscriber())
    }

    override fun onPause() {
        super.onPause()
        // isFinishing is true only when the activity is leaving for good, so moving to the
        // background sends nothing.
        if (isFinishing) {
            persistBlockedUsers()
        }
    }

    override fun getPageId(): String {
        return "manage_blocked_users"
    }

    private fun persistBlockedUsers() {
        // Unchecked items are the ones switched to unblocked; users with a null userID are
        // dropped.
        val nonBlockedUserIds = blockAdapter.currentList
            .filter { !it.isChecked }
            .mapNotNull { it.user.userID }

        // No unchecked users means nothing changed, so no request is made.
        if (nonBlockedUserIds.isEmpty()) {
            return
        }

        FlipboardManager.getAppState()
            .flapClient
            .client
            .updateBlockedUsers(nonBlockedUserIds, "flipboard")
            .subscribeOnIo()
            .observeOnMain()
            .doOnError { Toaster.show(this, getString(StringResources.block_list_update_error)) }
            .subscribe(DefaultSubscriber())
    }

    /**
     * Shows the empty screen when the list is empty. The first list is taken at once by the
     * adapter; later changes reach the empty screen through the adapter's callback.
     */
    private fun updateEmptyState() {
        findViewById<View>(Id.mute_list_empty_root).visibility = if (blockAdapter.currentList.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun setupEmptyState(): View {
        findViewById<TextView>(Id.mute_list_empty_title).setText(StringResources.block_list_empty_title)

        val icon = getDrawableCompat(DrawableResources.ic_more_vertical)
        val tintedIcon = ColorUtils.tintDrawable(icon, getColorCompat(Color2.icon_tint))

        val description = findViewById<TextView>(Id.mute_list_empty_message)
        val descriptionStr = getString(StringResources.block_list_empty_message)
        // the vertical ellipsis in the message is shown as the tinted icon
        description.replaceCharWithDrawable(descriptionStr, tintedIcon, '\u22ee')

        // The more button opens a cancelable info popup with no arrow.
        findViewById<View>(Id.mute_list_empty_more_button)
            .setOnClickListener { view ->
                InfoPopup(
                    this@ManageBlockedUsersActivity,
                    view,
                    InfoPopup.Orientation.VERTICAL,
                    messageResId = StringResources.block_list_info_message,
                    showArrow = false
                ).apply {
                    setCancelable(true)
                    show()
                }
            }

        // The same root view that updateEmptyState toggles.
        val emptyScreen = findViewById<View>(Id.mute_list_empty_root)

        return emptyScreen
    }

    /**
     * Row state kept beside the user: checked, the default, means blocked, and the row button
     * changes it in place instead of making a new item.
     */
    private inner class BlockItem(
            val user: FeedSectionLink,
            private var checked: Boolean = true
    ) {
        val isChecked: Boolean
            get() = checked

        fun setChecked(value: Boolean) {
            checked = value
        }
    }

    private inner class BlockedUsersAdapter(
        private val onListUpdated: (Boolean) -> Unit
    ) : ListAdapter<BlockItem, BlockedUserViewHolder>(object : DiffUtil.ItemCallback<BlockItem>() {
        /**
         * Rows match by user, and their contents differ only when the checked flag does.
         */
        override fun areItemsTheSame(oldItem: BlockItem, newItem: BlockItem) =
            oldItem.user == newItem.user

        override fun areContentsTheSame(oldItem: BlockItem, newItem: BlockItem) =
            oldItem.isChecked == newItem.isChecked

    }) {

        override fun onCurrentListChanged(previousList: MutableList<BlockItem>, currentList: MutableList<BlockItem>) {
            super.onCurrentListChanged(previousList, currentList)
            // currentList is the newly committed list, so submitting an empty list shows the empty
            // screen.
            onListUpdated(currentList.isEmpty())
        }

        override fun onBindViewHolder(holder: BlockedUserViewHolder, position: Int) {
            val blockedUser = getItem(position)

            holder.nameView.text = blockedUser.user.title
            holder.bindMuteState(blockedUser.isChecked)

            // Toggles the flag on the same object the adapter holds, so persistBlockedUsers sees
            // it later; the row is rebound directly, with no notify and no request.
            holder.muteButton.setOnClickListener {
                blockedUser.setChecked(!blockedUser.isChecked)
                holder.bindMuteState(blockedUser.isChecked)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockedUserViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val itemView = inflater.inflate(Layout.mute_list_row, parent, false)
            return BlockedUserViewHolder(itemView)
        }
    }

    private inner class BlockedUserViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val nameView: TextView = root.findViewById(Id.mute_list_item_name)
        val muteButton: Button = root.findViewById(Id.mute_list_item_mute)

        /**
         * true shows the blocked label on an unselected button; false selects the button and shows
         * the unblocked label, so tapping a blocked row (true to false) selects it.
         */
        fun bindMuteState(activeState: Boolean) {
            muteButton.isSelected = !activeState
            if (activeState) {
                muteButton.setText(StringResources.block_button_blocked)
            } else {
                muteButton.setText(StringResources.block_button_unblocked)
            }
        }
    }
}
