/*
 * Builds a test screen whose rows open sample dialogs covering each mix of title, message, buttons
 * and choice list, plus one validated text-input dialog. onCreatePreferences adds the edit-text
 * category, then calls addDialogTestGroup five times. Each call adds nine categories through
 * addDialogPreferences, and each category holds seven button-combination rows. A row's listener
 * passes its category's settings and its button labels to showTestDialog, which shows either a
 * MessageDialog fragment or a builder-made alert dialog. The edit-text row goes through
 * launchEditDialogTest and showEditDialog, with EditTextValidator and EditDialogListener attached.
 */
package settings2

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.dialog.DialogListener
import app.dialog.EditTextDialog
import app.dialog.MessageDialog
import app.cache.setUpperCaseTitle
import filter.TextFilter
import flipboard.activities.FlipboardActivity
import resource.StringResources
import util.ContextUtils
import util.MainHandler

class DialogTestFragment : PreferenceFragmentCompat() {
    /**
     * Produces nine categories per call, pairing each title form (short, long, none) with each
     * message form. At seven rows each that is 63 rows, so the five calls in onCreatePreferences
     * add 315. The suffix only labels the category titles; the other arguments are passed through
     * unchanged.
     */
    private fun addDialogTestGroup(context: Context, screen: PreferenceScreen, categoryTitleSuffix: String, singleChoices: Array<String>?, multipleChoices: Array<String>?, isFragment: Boolean) {
        val dialogWithShortTitle = "This title is short"
        val shortMessage = "This message is short"
        val longMessage = "This message is long This message is long This message is long This message is long This message is long This message is long This message is long This message is long This message is long This message is long This message is long This message is long This message is long This message is long This message is long "
        val dialogWithLongTitle = "This title is long, it's for sure longer than the short title. Including this count"

        // title and message: short/long/none
        addDialogPreferences(context, screen, "Dialog with short title and no message: $categoryTitleSuffix", isFragment, dialogWithShortTitle, null, singleChoices, multipleChoices)

        addDialogPreferences(context, screen, "Dialog with short title and short message: $categoryTitleSuffix", isFragment, dialogWithShortTitle, shortMessage, singleChoices, multipleChoices)
        addDialogPreferences(context, screen, "Dialog with short title and long message: $categoryTitleSuffix", isFragment, dialogWithShortTitle, longMessage, singleChoices, multipleChoices)
        addDialogPreferences(context, screen, "Dialog with no title and short message: $categoryTitleSuffix", isFragment, null, shortMessage, singleChoices, multipleChoices)
        addDialogPreferences(context, screen, "Dialog with no title and long message: $categoryTitleSuffix", isFragment, null, longMessage, singleChoices, multipleChoices)
        addDialogPreferences(context, screen, "Dialog with no title and no message: $categoryTitleSuffix", isFragment, null, null, singleChoices, multipleChoices)
        addDialogPreferences(context, screen, "Dialog with long title and short message: $categoryTitleSuffix", isFragment, dialogWithLongTitle, shortMessage, singleChoices, multipleChoices)
        addDialogPreferences(context, screen, "Dialog with long title and long message: $categoryTitleSuffix", isFragment, dialogWithLongTitle, longMessage, singleChoices, multipleChoices)
        addDialogPreferences(context, screen, "Dialog with long title and no message: $categoryTitleSuffix", isFragment, dialogWithLongTitle, null, singleChoices, multipleChoices)
    }

    /**
     * Adds one category and seven rows under it, one for each non-empty set of positive, negative
     * and neutral buttons (2^3 - 1 = 7). Each listener captures this method's arguments, so a
     * click builds the dialog with this category's title, message and choices.
     */
    private fun addDialogPreferences(context: Context, screen: PreferenceScreen, categoryTitle: String, isFragment: Boolean, dialogTitle: String?, dialogMessage: String?, singleChoices: Array<String>?, multipleChoices: Array<String>?) {
        val buttonTightCategory = PreferenceCategory(context)
        buttonTightCategory.title = categoryTitle
        buttonTightCategory.isIconSpaceReserved = false
        screen.addPreference(buttonTightCategory)
        // Single (positive) button
        val singleButtonPreference = Preference(context)
        singleButtonPreference.title = "Dialog with positive button"
        // Each row calls a different handler; the handlers differ only in which button labels they
        // pass, and a null label means that button is left out.
        singleButtonPreference.setOnPreferenceClickListener { preference: Preference ->
            onPositiveClick(context, isFragment, dialogTitle, dialogMessage, singleChoices, multipleChoices, preference)
        }
        singleButtonPreference.isIconSpaceReserved = false
        buttonTightCategory.addPreference(singleButtonPreference)
        // Single (negative) button
        val singleNegativeButtonPreference = Preference(context)
        singleNegativeButtonPreference.title = "Dialog with negative button"
        singleNegativeButtonPreference.setOnPreferenceClickListener { preference: Preference ->
            onNegativeClick(context, isFragment, dialogTitle, dialogMessage, singleChoices, multipleChoices, preference)
        }
        singleNegativeButtonPreference.isIconSpaceReserved = false
        buttonTightCategory.addPreference(singleNegativeButtonPreference)
        // Single (neutral) button
        val singleNeutralButtonPreference = Preference(context)
        singleNeutralButtonPreference.title = "Dialog with Neutral button"
        singleNeutralButtonPreference.setOnPreferenceClickListener { preference: Preference ->
            onNeutralClick(context, isFragment, dialogTitle, dialogMessage, singleChoices, multipleChoices, preference)
        }
        singleNeutralButtonPreference.isIconSpaceReserved = false
        buttonTightCategory.addPreference(singleNeutralButtonPreference)
        // Two (positive and negative) buttons
        val positiveNegativeButtonPreference = Preference(context)
        positiveNegativeButtonPreference.title = "Dialog with positive and negative"
        positiveNegativeButtonPreference.setOnPreferenceClickListener { preference: Preference ->
            onPositiveNegativeClick(context, isFragment, dialogTitle, dialogMessage, singleChoices, multipleChoices, preference)
        }
        positiveNegativeButtonPreference.isIconSpaceReserved = false
        buttonTightCategory.addPreference(positiveNegativeButtonPreference)
        // Two (positive and neutral) buttons
        val positiveNeutralButtonPreference = Preference(context)
        positiveNeutralButtonPreference.title = "Dialog with positive and neutral"
        positiveNeutralButtonPreference.setOnPreferenceClickListener { preference: Preference ->
            onPositiveNeutralClick(context, isFragment, dialogTitle, dialogMessage, singleChoices, multipleChoices, preference)
        }
        positiveNeutralButtonPreference.isIconSpaceReserved = false
        buttonTightCategory.addPreference(positiveNeutralButtonPreference)
        // Two (negative and neutral) buttons
        val negativeNeutralButtonPreference = Preference(context)
        negativeNeutralButtonPreference.title = "Dialog with Negative and neutral"
        negativeNeutralButtonPreference.setOnPreferenceClickListener { preference: Preference ->
            onNegativeNeutralClick(context, isFragment, dialogTitle, dialogMessage, singleChoices, multipleChoices, preference)
        }
        negativeNeutralButtonPreference.isIconSpaceReserved = false
        buttonTightCategory.addPreference(negativeNeutralButtonPreference)
        // Three (positive, negative and neutral) buttons
        val threeButtonPreference = Preference(context)
        threeButtonPreference.title = "Dialog with three buttons"
        threeButtonPreference.setOnPreferenceClickListener { preference: Preference ->
            onThreeButtonsClick(context, isFragment, dialogTitle, dialogMessage, singleChoices, multipleChoices, preference)
        }
        threeButtonPreference.isIconSpaceReserved = false
        buttonTightCategory.addPreference(threeButtonPreference)
    }

    /**
     * Configures the input dialog before showEditDialog adds the title, buttons and listener and
     * shows it. The input-type flags are combined with a bitwise or, and the 140-character limit
     * matches the bound checked by EditTextValidator.
     */
    private fun launchEditDialogTest(activity: FlipboardActivity) {
        val editTextDialog = EditTextDialog()
        editTextDialog.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        editTextDialog.setMaxCharacters(140)
        editTextDialog.setSingleLine(true)
        editTextDialog.setText("This is a test")
        editTextDialog.textWatchers.add(EditTextValidator())
        showEditDialog(editTextDialog, activity)
    }

    // Shows the test dialog either as a MessageDialog fragment or through the alert dialog builder
    private fun showTestDialog(context: Context, isFragment: Boolean, title: String?, message: String?, positiveButtonText: String?, negativeButtonText: String?, neutralButtonText: String?, singleChoices: Array<String>?, multipleChoices: Array<String>?) {
        // With isFragment set, each non-null argument goes to its MessageDialog setter.
        // multipleChoices is not applied in this branch, and every fragment group built in
        // onCreatePreferences passes null for it.
        if (isFragment) {
            val builder = MessageDialog()
            title?.let { builder.setTitle(it) }
            message?.let { builder.setMessage(it) }
            positiveButtonText?.let { builder.setPositiveButtonText(it) }
            negativeButtonText?.let { builder.setNegativeButtonText(it) }
            neutralButtonText?.let { builder.setNeutralButtonText(it) }
            // The first choice, index 0, starts selected.
            singleChoices?.let { builder.setSingleChoices(singleChoices, 0) }
            // Shown through the parent fragment manager with no tag.
            builder.show(parentFragmentManager, null)
        } else {
            val builder = MaterialAlertDialogBuilder(context)
            // Null arguments skip their setter, so a null title, message or button label leaves
            // that part out of the dialog.
            title?.let { builder.setUpperCaseTitle(it) }
            message?.let { builder.setMessage(it) }
            // Buttons get null listeners, so pressing any of them just closes the dialog.
            positiveButtonText?.let { builder.setPositiveButton(it, null) }
            negativeButtonText?.let { builder.setNegativeButton(it, null) }
            neutralButtonText?.let { builder.setNeutralButton(it, null) }
            singleChoices?.let {
                // Index 0 starts checked, and selection changes are routed to
                // onSingleChoiceSelected.
                builder.setSingleChoiceItems(it, 0) { dialog: DialogInterface, which: Int -> onSingleChoiceSelected(dialog, which) }
            }
            multipleChoices?.let {
                // Builds one false flag per choice so that none starts checked. For the three
                // entries in ChoiceOptions this gives false, false, false, converted to a
                // BooleanArray for the builder.
                val defaultMultiChoices = ArrayList<Boolean>(it.size)
                for (unused in it) {
                    defaultMultiChoices.add(false)
                }
                builder.setMultiChoiceItems(it, defaultMultiChoices.toBooleanArray()) { dialog: DialogInterface, which: Int, isChecked: Boolean -> onMultiChoiceSelected(dialog, which, isChecked) }
            }
            builder.show()
        }
    }

    // Selections are not handled on this test screen
    private fun onSingleChoiceSelected(dialog: DialogInterface, which: Int) {
    }

    // Selections are not handled on this test screen
    private fun onMultiChoiceSelected(dialog: DialogInterface, which: Int, isChecked: Boolean) {
    }

    // Call EditTextDialog show()
    private fun showEditDialog(dialog: EditTextDialog, activity: FlipboardActivity) {
        // Because the dialog is not cancelable, back presses and outside taps do not close it; the
        // listener's dismiss calls do.
        dialog.setTitle("This is a test")
        dialog.isCancelable = false

        dialog.setPositiveButtonResId(StringResources.positive_button)
        dialog.setNegativeButtonResId(StringResources.negative_button)
        dialog.setDialogListener(EditDialogListener(dialog))
        dialog.show(activity, "edit_dialog")
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The shared-preferences file name is set before the screen and its preferences are
        // created.
        preferenceManager.sharedPreferencesName = "flipboard_settings"
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)

        // "Test edit text" category
        val editTextCategory = PreferenceCategory(context)
        editTextCategory.title = "Test validate edit text"
        editTextCategory.isIconSpaceReserved = false
        screen.addPreference(editTextCategory)

        // Edit text test
        val editTextTestPreference = Preference(context)
        editTextTestPreference.title = "Dialog with edit text"
        editTextTestPreference.setOnPreferenceClickListener { preference: Preference -> onEditDialogClick(preference) }
        editTextTestPreference.isIconSpaceReserved = false
        editTextCategory.addPreference(editTextTestPreference)

        // Dialogs with buttons and no choices
        addDialogTestGroup(context, screen, "No choices", null, null, false)

        // Dialogs with single choices
        addDialogTestGroup(context, screen, "Single choice", ChoiceOptions.choices, null, false)

        // Dialogs with multiple choices
        addDialogTestGroup(context, screen, "Multiple choice", null, ChoiceOptions.choices, false)

        // Dialog Fragment with no choices
        addDialogTestGroup(context, screen, "Dialog fragment with no choices", null, null, true)

        // Dialog Fragment with single choices
        addDialogTestGroup(context, screen, "Dialog fragment with single choices", ChoiceOptions.choices, null, true)

        // The screen is installed only after every category has been added.
        preferenceScreen = screen
    }

    // Handles the three button click by creating and showing the dialog with the appropriate data
    private fun onThreeButtonsClick(context: Context, isFragment: Boolean, title: String?, message: String?, singleChoices: Array<String>?, multipleChoices: Array<String>?, it: Preference): Boolean {
        showTestDialog(context, isFragment, title, message, "Positive", "Negative", "Neutral", singleChoices, multipleChoices)
        // Returning true marks the click as handled; each handler below does the same.
        return true
    }

    /**
     * Passes null for the positive label, so only negative and neutral buttons appear.
     */
    private fun onNegativeNeutralClick(context: Context, isFragment: Boolean, title: String?, message: String?, singleChoices: Array<String>?, multipleChoices: Array<String>?, it: Preference): Boolean {
        showTestDialog(context, isFragment, title, message, null, "Negative", "Neutral", singleChoices, multipleChoices)
        return true
    }

    /**
     * Only the negative button is left out.
     */
    private fun onPositiveNeutralClick(context: Context, isFragment: Boolean, title: String?, message: String?, singleChoices: Array<String>?, multipleChoices: Array<String>?, it: Preference): Boolean {
        showTestDialog(context, isFragment, title, message, "Positive", null, "Neutral", singleChoices, multipleChoices)
        return true
    }

    /**
     * Only the neutral button is left out.
     */
    private fun onPositiveNegativeClick(context: Context, isFragment: Boolean, title: String?, message: String?, singleChoices: Array<String>?, multipleChoices: Array<String>?, it: Preference): Boolean {
        showTestDialog(context, isFragment, title, message, "Positive", "Negative", null, singleChoices, multipleChoices)
        return true
    }

    /**
     * Only the positive label is non-null.
     */
    private fun onPositiveClick(context: Context, isFragment: Boolean, title: String?, message: String?, singleChoices: Array<String>?, multipleChoices: Array<String>?, it: Preference): Boolean {
        showTestDialog(context, isFragment, title, message, "Positive", null, null, singleChoices, multipleChoices)
        return true
    }

    /**
     * Only the neutral label is non-null.
     */
    private fun onNeutralClick(context: Context, isFragment: Boolean, title: String?, message: String?, singleChoices: Array<String>?, multipleChoices: Array<String>?, it: Preference): Boolean {
        showTestDialog(context, isFragment, title, message, null, null, "Neutral", singleChoices, multipleChoices)
        return true
    }

    /**
     * Only the negative label is non-null.
     */
    private fun onNegativeClick(context: Context, isFragment: Boolean, title: String?, message: String?, singleChoices: Array<String>?, multipleChoices: Array<String>?, it: Preference): Boolean {
        showTestDialog(context, isFragment, title, message, null, "Negative", null, singleChoices, multipleChoices)
        return true
    }

    private fun onEditDialogClick(preference: Preference): Boolean {
        // The cast throws if the fragment has no host activity or the host is of another type.
        val activity = activity as FlipboardActivity
        launchEditDialogTest(activity)
        return true
    }

    /**
     * Added to the input dialog's text watchers in launchEditDialogTest; its 140 bound matches
     * setMaxCharacters there.
     */
    class EditTextValidator : TextFilter("") {
        override fun matches(input: CharSequence, isEmpty: Boolean): Boolean {
            // Accepts only non-empty input of at most 140 characters: 140 passes, 141 fails.
            return !(isEmpty || input.length > 140)
        }
    }

    /**
     * Keeps the dialog it was created for so the positive handler can read its edit text; the
     * callbacks receive the dialog fragment separately for dismissing.
     */
    class EditDialogListener(private val editTextDialog: EditTextDialog) : DialogListener() {
        override fun onPositiveClick(dialog: DialogFragment) {
            // With no edit text the click does nothing and the dialog stays open. When the edit
            // text reports isDone the dialog is dismissed; otherwise a validation task is started
            // for it and the dialog stays open.
            editTextDialog.editText?.let {
                if (it.isDone) {
                    dialog.dismiss()
                } else {
                    MainHandler.createValidationTask(it).start()
                }
            }
        }

        /**
         * Cancel always closes the dialog, whatever the text holds.
         */
        override fun onNegativeClick(dialog: DialogFragment) {
            dialog.dismiss()
        }

        override fun onShow(dialog: DialogFragment) {
            // Hides the soft keyboard through the dialog's view; with no view nothing happens.
            dialog.view?.let { ContextUtils.hideKeyboard(it) }
        }

    }
}
