/*
 * Renders a two-state follow control for one Section: an inner follow text button and a following
 * icon inside a ViewFlipper whose displayed child mirrors whether the section is followed. Each
 * inner button click goes through setFollowing, which picks one action in order: a caller
 * callback, account or sign-in flows, a minimum-section guard, follow, or the unfollow
 * confirmation. After that, the outer listener stored by setOnClickListener runs. When no
 * onFollowButtonClicked callback is set, the flipper follows the section's own state on
 * setSection, on attach, and on FollowingChanged events for the same remoteId. Clicks do nothing
 * until setSection has been called.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.DialogFragment
import app.dialog.DialogListener
import app.dialog.MessageDialog
import flipboard.activities.AccountLoginActivity
import flipboard.gui.board.SectionMenuActions
import flipboard.gui.board.SectionPersonalizer
import flipboard.io.SectionRefresher
import flipboard.model.Ad
import flipboard.gui.section.SectionLauncher
import flipboard.service.configSetting
import flipboard.service.FlipboardManager
import flipboard.service.FollowingChanged
import flipboard.service.Section
import flipboard.service.User2
import flipboard.toolbox.usage.UsageEvent
import app.cache.SignInManager
import helpers.getActivityFromView
import res.Id
import res.R
import res.StringResources
import util.FormatUtils
import util.applySchedulers
import util.bindTo
import util.getChameleonDrawable
import util.getColorFilter
import util.getColorFromAttr

/**
 * A follow button.
 */
class FollowButton : FrameLayout {
    /**
     * Set to `true` to center the following button in the view.
     */
    fun setFollowingButtonCentered(centered: Boolean) {
        // The cast works because the following button sits in a frame-based flipper whose params
        // carry gravity; reassigning the params requests a new layout.
        val layoutParams = followingButton.layoutParams as LayoutParams
        layoutParams.gravity = if (centered) Gravity.CENTER else Gravity.END or Gravity.CENTER_VERTICAL
        followingButton.layoutParams = layoutParams
    }

    /**
     * Null until setSection; every click path returns early while it is null.
     */
    private var section: Section? = null
    /**
     * Outer listener, run after the inner buttons have called setFollowing; it is never attached
     * to this container itself.
     */
    private var clickListener: OnClickListener? = null
    private var personalizeSheetCallback: (() -> Unit)? = null
    var ad: Ad? = null
    /**
     * Usage origin passed to the follow, unfollow and login calls; callers may overwrite it.
     */
    var from: String = "follow_button"
    /**
     * When true, following may open a Briefing Plus section or a login screen instead; see
     * setFollowing and setRequireAccount.
     */
    private var requireAccount = false
    private var feedId: String? = null
    /**
     * Resolved from the layout inflated in init, so these are only usable once follow_button has
     * been inflated.
     */
    private val followButton: TextView by bind(Id.follow_button)
    private val followingButton: FLChameleonImageView by bind(Id.following_button)
    private val followingButtonFlipper: ViewFlipper by bind(Id.following_button_flipper)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // bound views resolve against it.
        layoutInflater.inflate(R.layout.follow_button, this, true)

        // Install click listeners for the inner buttons that set the actual following state of the section.
        followButton.setOnClickListener {
            // The follow button asks to follow; the following icon below asks to unfollow.
            setFollowing(true)
            clickListener?.onClick(this@FollowButton)
        }
        followingButton.setOnClickListener {
            setFollowing(false)
            clickListener?.onClick(this@FollowButton)
        }

        // These fades play whenever updateFlipper changes the displayed child.
        followingButtonFlipper.inAnimation = AnimationUtils.loadAnimation(FlipboardManager.instance.applicationContext, R.anim.flipper_fade_in)
        followingButtonFlipper.outAnimation = AnimationUtils.loadAnimation(FlipboardManager.instance.applicationContext, R.anim.flipper_fade_out)
    }

    /**
     * Unfollows and shows the toast only after the positive button; cancel just dismisses and
     * leaves the section followed.
     */
    private fun showUnfollowConfirmation(section: Section) {
        val alertDialog = MessageDialog()
        alertDialog.setTitle(resources.getString(StringResources.unfollow_confirmation_title))
        alertDialog.setMessage(FormatUtils.format(resources.getString(StringResources.unfollow_confirmation_message), section.title))
        alertDialog.setPositiveButtonResId(StringResources.unfollow)
        alertDialog.setNegativeButtonResId(StringResources.cancel)
        alertDialog.setDialogListener(object : DialogListener() {
            override fun onPositiveClick(dialog: DialogFragment) {
                dialog.dismiss()
                FlipboardManager.instance.user.unfollowSection(section, true, from, null, ad)
                ToastHelper.showToast(getActivityFromView(this@FollowButton), resources.getString(StringResources.unfollowed_message))
            }

            override fun onNegativeClick(dialog: DialogFragment) = dialog.dismiss()
        })
        val activity = getActivityFromView(this@FollowButton)
        alertDialog.show(activity, "unfollow_confirmation")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resyncs on attach, because the followed state may have changed while the view was
        // detached.
        section?.let {
            if (onFollowButtonClicked == null) {
                // See comment under onFollowButtonClicked property
                updateFlipper(followingButtonFlipper, it.isFollowed)
            }
        }

        if (!isInEditMode) {
            // Skipped in the layout editor (isInEditMode); bindTo ties the subscription to this
            // view, and only FollowingChanged events pass the filter.
            User2.eventBus.events().filter { it is FollowingChanged }.map { it as FollowingChanged }.bindTo(this@FollowButton).applySchedulers().doOnNext {
                val section = it.section
                // Events for other sections are ignored; matching is by remoteId, so a different
                // Section instance with the same remote id still updates this button.
                if (onFollowButtonClicked == null && this@FollowButton.section?.remoteId == section.remoteId) {
                    // See comment under onFollowButtonClicked property
                    updateFlipper(followingButtonFlipper, section.isFollowed)
                }
            }.subscribe()
        }
    }

    /**
     * Passed to followSection as a callback; the sheet opens only for a personalizable section, a
     * signed-in user, and a favorites count below maxFavoritesCount, e.g. with a limit of 10, nine
     * favorites allow it and ten do not.
     */
    private  fun tryShowPersonalizeSheet(c: Section) {
        if(c.isPersonalizable()
                && !FlipboardManager.instance.user.isAnonymous()
            && SectionRefresher.getFavoritesCount() < configSetting.maxFavoritesCount) {

            // Callers are told before the sheet appears.
            personalizeSheetCallback?.invoke()

            SectionMenuActions.showPersonalizeSheet(
                getActivityFromView(this),
                c,
                methodEventData = UsageEvent.MethodEventData.personalize,
                referringSection = "follow_button",
                defaultTextResId = StringResources.personalize_default_text,
                selectedTextResId = StringResources.personalize_selected_text,
                onConfirm = { checked ->
                    SectionPersonalizer.personalize(getActivityFromView(this), c, "follow_button", checked)
                }
            )
        }
    }

    /**
     * Set following state on the section.
     */
    private fun setFollowing(value: Boolean) {
        val section = section ?: return

        // Branches are checked in order and the first match wins, so a caller callback bypasses
        // every account, login and minimum-section check below.
        if (onFollowButtonClicked != null) {
            // See comment under onFollowButtonClicked property
            onFollowButtonClicked?.invoke(section, value)
            // The flipper is set straight from the requested value, because section events are
            // ignored in this mode.
            updateFlipper(followingButtonFlipper, value)
        } else if (value && requireAccount && FlipboardManager.instance.user.hasBriefingPlusAccount()) {
            val activity = getActivityFromView(this)

            // With a Briefing Plus account, following opens the section instead of following it
            // here.
            SectionLauncher.fromSection(section).startSection(activity, from, referrer = "briefing_plus_follow")
        } else if (value && SignInManager.isLoginRequired() && requireAccount) {
            // A successful login calls setFollowing again with the same value, so every branch is
            // checked anew; an unsuccessful result leaves state unchanged.
            AccountLoginActivity.launchForResult(getActivityFromView(this), from) { loginResult ->
                if (loginResult.isSuccessful) {
                    setFollowing(value)
                }
            }
        } else if (section.requiresLogin() &&
            FlipboardManager.instance.user.isAnonymous()) {
            // Anonymous users get this prompt for sections that require login, whether following
            // or unfollowing; confirming runs the same login-then-retry path.
            val alertDialog = MessageDialog()
            alertDialog.setTitle(resources.getString(StringResources.login_required_title))
            alertDialog.setMessage(resources.getString(StringResources.login_required_message))
            alertDialog.setPositiveButtonResId(StringResources.log_in)
            alertDialog.setNegativeButtonResId(StringResources.cancel)
            alertDialog.setDialogListener(object : DialogListener() {
                override fun onPositiveClick(dialog: DialogFragment) {
                    dialog.dismiss()
                    AccountLoginActivity.launchForResult(getActivityFromView(this@FollowButton), "follow_button") { loginResult ->
                        if (loginResult.isSuccessful) {
                            setFollowing(value)
                        }
                    }
                }

                override fun onNegativeClick(dialog: DialogFragment) = dialog.dismiss()
            })
            alertDialog.show(getActivityFromView(this@FollowButton).supportFragmentManager, "login")
        } else if (!value && section.isRequired() && FlipboardManager.instance.user.getSections().size <= 2) {
            ToastHelper.showToast(getActivityFromView(this@FollowButton), context.getString(StringResources.minimum_sections_message))
        } else if (value) {
            val from = from
            // The flipper is not changed here; in this mode only setSection, attach and
            // FollowingChanged events update it.
            FlipboardManager.instance.user.followSection(section = section,
                subscribe = true,
                followOrSave = true,
                from = from,
                subscribedEventData = null,
                ad = ad,
                feedId = feedId,
                tryShowPersonalizeSheet = ::tryShowPersonalizeSheet)

            ToastHelper.showToast(getActivityFromView(this), FormatUtils.format(context.getString(StringResources.followed_section_message), section.title))
        } else {
            // The unfollowSection call itself happens only in the dialog's positive handler.
            showUnfollowConfirmation(section)
            FlipboardManager.instance.user.onUnfollowClicked(section)
        }
    }

    /**
     * Changes the child that's displayed by the flipper to match the following state.
     */
    fun updateFlipper(flipper: ViewFlipper, isFollowing: Boolean) {
        // Index 1 is shown for followed and index 0 otherwise; assigning only on a change keeps
        // the fade animations from replaying for an unchanged state.
        if (isFollowing && flipper.displayedChild != 1) {
            flipper.displayedChild = 1
        } else if (!isFollowing && flipper.displayedChild != 0) {
            flipper.displayedChild = 0
        }
    }

    /**
     * Stores the section and, unless a caller callback manages state, shows its current followed
     * state.
     */
    fun setSection(section: Section) {
        this.section = section
        if (onFollowButtonClicked == null) {
            // See comment under onFollowButtonClicked property
            updateFlipper(followingButtonFlipper, section.isFollowed)
        }
    }

    fun getOnShowPersonalizeSheet(): (() -> Unit)? {
        return personalizeSheetCallback
    }

    fun setOnShowPersonalizeSheet(personalizeSheetCallback: (() -> Unit)?) {
        this.personalizeSheetCallback = personalizeSheetCallback
    }

    fun setFeedId(feedId: String) {
        this.feedId = feedId
    }

    /**
     * Not passed to super, so taps on this container fire nothing; the listener runs only from the
     * inner buttons' handlers.
     */
    override fun setOnClickListener(onClickListener: OnClickListener?) {
        clickListener = onClickListener
    }

    /**
     * Each branch sets the same four properties, so switching back and forth fully restores either
     * look.
     */
    fun setInverted(inverted: Boolean) {
        if (inverted) {
            followButton.setBackgroundResource(R.drawable.follow_button_dark_bg)
            followButton.setTextColor(context.getColorFromAttr(R.color.pinboardTextColor))
            followingButton.setBackgroundResource(R.drawable.following_button_dark_bg)
            followingButton.setDefaultColorResource(R.color.avatar_default_foreground_light)
        } else {
            followButton.setBackgroundResource(R.drawable.follow_button_bg)
            followButton.setTextColor(context.getColorFromAttr(R.color.followButtonTextColor))
            followingButton.setBackgroundResource(R.drawable.following_button_bg)
            followingButton.setDefaultColorResource(R.color.avatar_default_foreground)
        }
    }

    fun setRequireAccount(value: Boolean) {
        requireAccount = value

        // Anonymous users get a fixed minimum width and everyone else wraps content; the new width
        // applies on the next layout pass.
        followButton.layoutParams.width = when {
            FlipboardManager.instance.user.isAnonymous() -> resources.getDimensionPixelOffset(R.dimen.follow_button_min_width)
            else -> LayoutParams.WRAP_CONTENT
        }

        // The plus badge and the follow_plus label appear only for an anonymous user when an
        // account is required.
        if (FlipboardManager.instance.user.isAnonymous() && value) {
            val crownIcon = getActivityFromView(this).getChameleonDrawable(R.drawable.badge_icon_plus)
            crownIcon.setColorFilter(context.getColorFilter(R.color.iconCenteredColor))
            // The icon is drawn at 65% of its intrinsic size, e.g. 40x40 px becomes 26x26, and
            // setCompoundDrawables uses these bounds as given.
            crownIcon.setBounds(0, 0, (0.65 * crownIcon.intrinsicWidth).toInt(), (0.65 * crownIcon.intrinsicHeight).toInt())
            followButton.setCompoundDrawables(crownIcon, null, null, null)
            followButton.setText(StringResources.follow_plus)
        } else {
            followButton.setCompoundDrawables(null, null, null, null)
            followButton.setText(StringResources.follow)
        }
    }

    /**
     * Function to execute on follow/unfollow actions. If this is provided, internal state updates are not automatically
     * done after click events. If this is _not_ set, the internal state updates with click events.
     */
    private var onFollowButtonClicked: ((Section, Boolean) -> Unit)? = null

    fun setOnFollowButtonClicked(onFollowButtonClicked: ((Section, Boolean) -> Unit)?) {
        this.onFollowButtonClicked = onFollowButtonClicked
    }
}
