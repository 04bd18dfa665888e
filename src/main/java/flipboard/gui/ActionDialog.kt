/*
 * Wraps a dismissible bottom sheet dialog around an ActionDialogContentView. Instances come only
 * from the companion's create methods, because the constructor is private. Those methods fill in
 * the title and description, attach the content view and set the swipe and cancel flags. Callers
 * then chain the setters, each of which returns the same dialog, and end with show(). A click on
 * either action button first dismisses the dialog and then runs that button's callback.
 */
package flipboard.gui

import android.app.Activity
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.annotation.StringRes
import util.ContextUtils

class ActionDialog private constructor(private val activity: Activity) {

    private val dialog = DismissibleBottomSheetDialog(activity)
    private val contentView = ActionDialogContentView(activity)

    fun setPrimaryActionText(actionPrimaryText: CharSequence, onPrimaryActionClick: () -> Unit): ActionDialog {
        contentView.actionButtonPrimary.apply {
            visibility = View.VISIBLE
            text = actionPrimaryText
            // The dialog is dismissed on every click, before the caller's callback runs.
            setOnClickListener {
                dialog.dismiss()
                onPrimaryActionClick()
            }
        }
        return this
    }

    fun setSecondaryActionText(actionSecondaryText: CharSequence, onSecondaryActionClick: () -> Unit = {}): ActionDialog {
        contentView.actionButtonSecondary.apply {
            visibility = View.VISIBLE
            text = actionSecondaryText
            setOnClickListener {
                dialog.dismiss()
                onSecondaryActionClick()
            }
        }
        return this
    }

    fun setOnDismissListener(onDismiss: () -> Unit): ActionDialog {
        // Dialog keeps a single dismiss listener, so a second call replaces the first. The
        // listener covers button clicks, swipes and cancels alike.
        dialog.setOnDismissListener {
            onDismiss()
        }
        return this
    }

    fun show() {
        // A finishing activity is skipped, so no dialog window is attached to an activity that is
        // going away.
        if (!activity.isFinishing) {
            dialog.show()
        }
    }

    /**
     * Resolves the string through the activity, then delegates to the text setter.
     */
    fun setPrimaryActionRes(@StringRes actionPrimaryResId: Int, onPrimaryActionClick: () -> Unit = {}): ActionDialog {
        return setPrimaryActionText(activity.getString(actionPrimaryResId), onPrimaryActionClick)
    }

    fun setSecondaryActionRes(@StringRes actionSecondaryResId: Int, onSecondaryActionClick: () -> Unit = {}): ActionDialog {
        return setSecondaryActionText(activity.getString(actionSecondaryResId), onSecondaryActionClick)
    }

    fun resetPrimaryButton() {
        contentView.actionButtonPrimary.reset()
    }

    fun setPrimaryButtonDescription(text: CharSequence?) {
        contentView.actionButtonPrimary.setDescription(text)
    }

    companion object ActionDialogFactory {
        /** The factory itself, for callers that write `ActionDialog.factory.create(...)`. */
        val factory: ActionDialogFactory get() = this

        fun create(activity: Activity, titleText: CharSequence?,
                   descriptionText: CharSequence? = null, swipeDismissable: Boolean = true,
                   cancelable: Boolean = true, enableClickableLinks: Boolean = false) = ActionDialog(activity).apply {
            ContextUtils.setTextOrHide(contentView.titleTextView, titleText)
            ContextUtils.setTextOrHide(contentView.descriptionTextView, descriptionText)
            if (enableClickableLinks) {
                // Only needed when the description carries link spans, which then react to taps.
                contentView.descriptionTextView.movementMethod = LinkMovementMethod.getInstance()
            }
            dialog.setContentView(contentView)
            dialog.setSwipeDismissable(swipeDismissable)
            dialog.setCancelable(cancelable)
        }

        fun createWithResIds(activity: Activity, @StringRes titleResId: Int, @StringRes descriptionResId: Int = 0,
                             swipeDismissable: Boolean = true, cancelable: Boolean = true, enableClickableLinks: Boolean = false): ActionDialog {
            // The title goes through Activity.getString, which throws Resources.NotFoundException
            // for an id that does not exist.
            return create(activity, activity.getString(titleResId), ContextUtils.getString(activity, descriptionResId),
                    swipeDismissable, cancelable, enableClickableLinks)
        }
    }
}
