/*
 * Shows a contributor invite as a card exactly one screen tall, with a background image, a cover
 * area and an action panel with yes and no buttons. The panel is built in code and added by bind.
 * onMeasure gives the cover whatever height the panel leaves, and onLayout stacks the panel
 * directly under the cover. Accepting goes through a sign-in prompt when account details are
 * pending, shows progress on the yes button and reports the server result to onDismissed.
 * Declining reports false at once.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.cache.ImageManager
import app.cache.SignInManager
import app.cache.activityFromView
import flipboard.gui.section.acceptContributorInvite
import flipboard.gui.section.showLoginPrompt
import flipboard.model.Invite
import flipboard.service.Section
import flipboard.service.getConfigSetting
import ql.DimenResources
import ql.Id
import ql.Layout
import ql.StringResources
import util.FormatUtils
import util.getScreenHeight

/** A full-screen card inviting the user to contribute to a magazine: its image, title, author, and yes or no. */
class InviteCardView(context: Context) : BaseItemView(context) {
    private val coverView: View by bindView(Id.invite_card_cover)
    private val backgroundImageView: FLMediaView by bindView(Id.invite_card_background)
    private val titleTextView: TextView by bindView(Id.invite_card_title)
    private val avatarImageView: FLMediaView by bindView(Id.invite_card_avatar)
    private val authorTextView: TextView by bindView(Id.invite_card_author)
    private val borderThicknessPx: Int by bindDimen(DimenResources.avatar_border_thickness)
    /**
     * Created from the hosting activity rather than inflated; it joins the view tree only when
     * bind adds it.
     */
    private val contentView: ActionDialogContentView = ActionDialogContentView(activityFromView)

    init {
        LayoutInflater.from(context).inflate(Layout.invite_card, this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        BaseItemView.run {
            val width: Int = right - left
            layoutTop(backgroundImageView, 0, 0, width, Gravity.CENTER)
            var y: Int = 0
            // y advances by what layoutTop returns for the cover, and that value becomes the
            // panel's top.
            y += layoutTop(coverView, 0, 0, width, 1)
            layoutTop(contentView, y, 0, width, 1)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The height ignores heightMeasureSpec and is always the screen height.
        val height = getScreenHeight()

        setMeasuredDimension(width, height)

        measureChildView(backgroundImageView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        measureChildView(contentView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST))

        val space = BaseItemView.verticalSpace(contentView)
        // The panel's vertical space is passed as heightUsed, so the cover is sized exactly to the
        // rest: on a 2000 px screen with 600 px of panel it gets 1400 px, less its own margins and
        // padding.
        measureChildWithMargins(coverView, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), space)
    }

    fun bind(section: Section, invite: Invite, onDismissed: (Boolean) -> Unit) {

        titleTextView.text = invite.title
        // The background is the configured default magazine image, the same for every invite.
        ImageManager.from(context).loadUrl(getConfigSetting().getDefaultMagazineImageURLString()).into(backgroundImageView)
        // Without an author image the avatar view is left as it was.
        if (invite.authorImage != null) {
            ImageManager.from(activityFromView)
                    .withBorder(borderThicknessPx, Color.WHITE)
                    .load(invite.authorImage)
                    .into(avatarImageView)
        }

        authorTextView.text = activityFromView.getString(StringResources.by_user_name, invite.authorDisplayName)

        contentView.titleTextView.setText(StringResources.invite_box_title)
        val title = activityFromView.getString(StringResources.contributor_invite_description)
        // The description template is filled with the author's name, then the invite title.
        contentView.descriptionTextView.text = FormatUtils.format(title, invite.authorDisplayName, invite.title)

        contentView.actionButtonPrimary.setText(StringResources.yes_button)
        contentView.actionButtonPrimary.visibility = View.VISIBLE
        contentView.actionButtonPrimary.setOnClickListener { view ->
            if (SignInManager.hasPendingAccountDetails()) {
                showLoginPrompt(activityFromView, section, invite) {
                    acceptInvite(section, invite, onDismissed)
                }
            } else {
                acceptInvite(section, invite, onDismissed)
            }
        }

        contentView.actionButtonSecondary.visibility = View.VISIBLE
        contentView.actionButtonSecondary.setText(StringResources.no_button)
        contentView.actionButtonSecondary.setOnClickListener { view ->
            onDismissed(false)
        }

        addView(contentView)
    }

    /**
     * Shows progress on the yes button until the server call finishes, then hides it and passes
     * the outcome on, so onDismissed(true) means the invite was accepted.
     */
    private fun acceptInvite(section: Section, invite: Invite, onDismissed: (Boolean) -> Unit) {
        contentView.actionButtonPrimary.showProgress(resources.getString(StringResources.processing))
        acceptContributorInvite(activityFromView, section, invite) { success ->
            contentView.actionButtonPrimary.hideProgress()
            onDismissed(success)
        }
    }
}
