package app.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ProgressBar
import androidx.annotation.StringRes
import flipboard.model.TopicInfo
import util.ContextUtils

/**
 * Dialog that customizes an [AlertDialog], with support for choosing choices.
 **/
class TopicPickerDialog private constructor(
    context: Context,
    showLoadingSpinner: Boolean,
    positiveButtonListener: View.OnClickListener,
    negativeButtonListener: View.OnClickListener,
    dismissListener: DismissListener?,
    alertDialogView: TopicPickerView
) : AlertDialog(context) {
    /**
     * Set before dismiss() in both positive paths, so onDismissed reports true; it is never reset.
     */
    private var positiveClicked = false
    private val positiveButtonListener: View.OnClickListener
    private val negativeButtonListener: View.OnClickListener
    private val dismissListener: DismissListener?
    private val alertDialogView: TopicPickerView
    // Shown while the choices are loading.
    private val progressBar: ProgressBar
    /**
     * Starts as the constructor argument and becomes false once updateContent runs; onDismissed
     * passes its negation as spinnersShown.
     */
    private var showLoadingSpinner: Boolean

    /**
     * Collects the texts, listeners and choice options; build() applies the optional ones only
     * when set.
     */
    class Builder {
        private val showLoadingSpinner: Boolean
        private val title: String
        private val message: String
        private val positiveButtonText: String
        private val negativeButtonText: String?
        private val positiveButtonListener: View.OnClickListener
        private val negativeButtonListener: View.OnClickListener
        private val dismissListener: DismissListener?
        private val context: Context
        private var choices: List<TopicInfo>? = null
        private var choicesListener: ((Set<TopicInfo>) -> Unit)? = null
        private var autoSelectFirstChoice = false
        private var choiceLimit: Int? = null
        private var limitReachedListener: ((String) -> Unit)? = null

        /**
         * Creates a Builder with Strings.
         * @param context The context to use
         * *
         * @param title The title text
         * *
         * @param message For this dialog, a prompt for the user
         * *
         * @param positiveButtonText The text for the positive button
         * *
         */
        constructor(
            context: Context, showLoadingSpinner: Boolean,
            title: String, message: String,
            positiveButtonText: String, negativeButtonText: String?,
            positiveButtonClickListener: View.OnClickListener,
            negativeButtonClickListener: View.OnClickListener, dismissListener: DismissListener?
        ) {
            this.context = context
            this.showLoadingSpinner = showLoadingSpinner
            this.title = title
            this.message = message
            this.positiveButtonText = positiveButtonText
            this.negativeButtonText = negativeButtonText
            positiveButtonListener = positiveButtonClickListener
            negativeButtonListener = negativeButtonClickListener
            this.dismissListener = dismissListener
        }

        /**
         * Creates a Builder with string resource ids.
         * @param titleId The stringId of R.string for the title text.
         * *
         * @param messageId The stringId of R.string for the message text.
         * *
         * @param positiveButtonTextId The stringId of R.string for the positive button text.
         * */
        constructor(
            context: Context, showLoadingSpinner: Boolean,
            @StringRes titleId: Int, @StringRes messageId: Int,
            @StringRes positiveButtonTextId: Int, @StringRes negativeButtonTextId: Int?,
            positiveButtonClickListener: View.OnClickListener,
            negativeButtonClickListener: View.OnClickListener,
            dismissListener: DismissListener?
        ) // The button text cannot be null for this class.
                :
            this(
                context, showLoadingSpinner, context.getString(titleId),
                context.getString(messageId), context.getString(positiveButtonTextId), if (negativeButtonTextId != null) context.getString(
                    negativeButtonTextId
                ) else null,
                positiveButtonClickListener, negativeButtonClickListener, dismissListener
            )

        fun setChoices(choices: List<TopicInfo>): Builder {
            this.choices = choices
            return this
        }

        fun setAutoSelectFirstChoice(autoSelectFirstChoice: Boolean): Builder {
            this.autoSelectFirstChoice = autoSelectFirstChoice
            return this
        }

        fun setChoiceLimit(choiceLimit: Int): Builder {
            this.choiceLimit = choiceLimit
            return this
        }

        fun setChoicesListener(choicesListener: (Set<TopicInfo>) -> Unit): Builder {
            this.choicesListener = choicesListener
            return this
        }

        fun setLimitReachedListener(limitReachedListener: (String) -> Unit): Builder {
            this.limitReachedListener = limitReachedListener
            return this
        }

        fun show() {
            // Each call builds and shows a new dialog.
            build().show()
        }

        fun build(): TopicPickerDialog {
            val alertDialogView = TopicPickerView(context)
            alertDialogView.titleTextView.text = title
            alertDialogView.messageTextView.text = message
            alertDialogView.positiveButton.text = positiveButtonText
            ContextUtils.setTextOrHide(alertDialogView.negativeButton, negativeButtonText)

            val alertDialog = TopicPickerDialog(
                context, showLoadingSpinner, positiveButtonListener,
                negativeButtonListener, dismissListener, alertDialogView
            )

            // setChoices calls updateContent, so choices given here replace the loading spinner
            // before the dialog is ever shown.
            if (choices != null) {
                alertDialog.setChoices(choices!!)
            }

            if (choicesListener != null) {
                alertDialog.setChoicesListener(choicesListener!!)
            }

            // Always applied, so preselectFirst is false unless setAutoSelectFirstChoice(true) was
            // called.
            alertDialog.setSelectionEnabled(autoSelectFirstChoice)

            if (choiceLimit != null) {
                alertDialog.setChoiceLimit(choiceLimit!!)
            }

            if (limitReachedListener != null) {
                alertDialog.setLimitReachedListener(limitReachedListener!!)
            }

            return alertDialog
        }
    }

    private fun onPositiveClicked(v: View) {
        positiveClicked = true
        // Dismiss runs before the listener, so the listener acts on an already closed dialog.
        dismiss()
        positiveButtonListener.onClick(v)
    }

    /**
     * Leaves positiveClicked false, so the dismiss listener sees a cancel.
     */
    private fun onNegativeClicked(v: View) {
        dismiss()
        negativeButtonListener.onClick(v)
    }

    /**
     * Used instead of onPositiveClicked once a choices listener is set; the positive listener
     * still runs, then the choices listener gets the current selection.
     */
    private fun onChoicesConfirmed(choicesListener: (Set<TopicInfo>) -> Unit, v: View) {
        val scb = choicesListener
        // Mark positive clicked, dismiss the dialog, then notify the positive listener
        // and pass the chosen choices to the choices listener.
        positiveClicked = true
        dismiss()
        positiveButtonListener.onClick(v)
        scb.invoke(alertDialogView.userSelectedChoices)
    }

    /**
     * Calls the user-set dismiss listener.
     * @param di
     */
    private fun onDismissed(di: DialogInterface) {
        // Runs for every dismissal, including positive, negative and back or outside touches.
        if (dismissListener != null) {
            dismissListener.onDismiss(
                alertDialogView.sectionList,
                alertDialogView.userSelectedChoices, positiveClicked, !showLoadingSpinner
            )
        }
    }

    /**
     * A listener that's called after the dialog is dismissed.
     */
    interface DismissListener {

        /**
         * Called when the dialog is dismissed.
         * @param allSpinners The list of available choices.
         * *
         * @param chosenSpinners The chosen choices.
         * *
         * @param positiveClicked True if the positive button was clicked.
         * *
         * @param spinnersShown True if the choices were shown instead of the loading spinner.
         */
        fun onDismiss(
            allSpinners: List<TopicInfo>, chosenSpinners: Set<TopicInfo>?,
            positiveClicked: Boolean, spinnersShown: Boolean
        )
    }

    /**
     * Shows the given choices and switches the dialog to its content view.
     * @param choices The choices to show.
     */
    fun setChoices(choices: List<TopicInfo>) {
        alertDialogView.showChoices(choices)
        updateContent()
    }

    /**
     * Updates the dialog's content views after this class made changes to one of them.
     */
    fun updateContent() {
        // After this the dismiss listener reports the choices as shown.
        showLoadingSpinner = false
        // Once the dialog is showing, setView no longer changes its layout, so the whole window
        // content is replaced instead.
        if (isShowing) {
            setContentView(alertDialogView)
        } else {
            setView(alertDialogView)
        }
    }

    fun setSelectionEnabled(enabled: Boolean) {
        alertDialogView.recyclerAdapter.setPreselectFirst(enabled)
    }

    fun setChoiceLimit(choiceLimit: Int) {
        alertDialogView.recyclerAdapter.setMaxSelections(choiceLimit)
    }

    fun setChoicesListener(choicesListener: (Set<TopicInfo>) -> Unit) {
        // Replaces the click listener set in init, so onPositiveClicked is no longer called.
        alertDialogView.positiveButton.setOnClickListener { v -> onChoicesConfirmed(choicesListener, v) }
    }

    fun setLimitReachedListener(limitReachedCallback: (String) -> Unit) {
        alertDialogView.recyclerAdapter.setOnLimitReached(limitReachedCallback)
    }

    fun setMessage(messageText: String) {
        alertDialogView.messageTextView.text = messageText
    }

    fun setTitle(titleText: String) {
        alertDialogView.titleTextView.text = titleText
    }

    /**
     * Constructor; do not call this. Instead use the Builder class.
     * @param context
     * *
     * @param showLoadingSpinner If true, display the loading spinner immediately upon creation.
     * * Call updateContent() to show the main dialog view that includes the choices.
     * *
     * @param positiveButtonListener The listener for the dialog's positive button
     * *
     * @param negativeButtonListener The listener for the dialog's negative button
     * *
     * @param dismissListener The dismiss listener
     * *
     * @param alertDialogView The top level view for this dialog, holding the prompt and the choices.
     */
    init {
        // The views are chosen before the button and dismiss listeners are attached.
        this.positiveButtonListener = positiveButtonListener
        this.negativeButtonListener = negativeButtonListener
        this.dismissListener = dismissListener
        this.alertDialogView = alertDialogView
        // A spinner with no progress value, shown while the choices load.
        this.progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        this.showLoadingSpinner = showLoadingSpinner
        // With the spinner shown, the choices stay hidden until setChoices or updateContent is
        // called.
        if (showLoadingSpinner) {
            // Show the loading spinner until the choices are set.
            setView(progressBar)
        } else {
            setView(alertDialogView)
        }
        // Overwritten by setChoicesListener if one is given.
        alertDialogView.positiveButton.setOnClickListener { v -> onPositiveClicked(v) }
        alertDialogView.negativeButton.setOnClickListener { v -> onNegativeClicked(v) }
        // Android's listener is wrapped so the custom DismissListener gets the choices and flags.
        setOnDismissListener { d -> onDismissed(d) }
    }
}
