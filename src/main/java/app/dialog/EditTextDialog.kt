package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import filter.TextFilter
import flipboard.gui.FLEditText

class EditTextDialog : MessageDialog() {
    // Options applied to the EditText when the dialog is created
    private var rawInputType: Int? = null
    private var maxCharacters: Int? = null
    private var singleLine = false
    private var text: CharSequence? = null
    private var hint: CharSequence? = null
    private var maxLines: Int? = null
    /**
     * Watchers must be added before the dialog is created; later additions are never attached.
     */
    val textWatchers = mutableListOf<TextFilter>()

    var editText: FLEditText? = null
        private set

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val editTextDialogView = View.inflate(activity, R.layout.edittext_dialog, null)
        val editText = editTextDialogView.findViewById<FLEditText>(R.id.edit_text)

        this.editText = editText
        // Registered before super.onCreateDialog, which builds the Dialog.
        setCustomView(editTextDialogView)

        val dialog = super.onCreateDialog(savedInstanceState)
        // Asks for the soft keyboard to open as soon as the window gains focus.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        if (rawInputType != null) {
            editText.setRawInputType(rawInputType!!)
        }

        if (maxCharacters != null) {
            editText.setMaxCharacters(maxCharacters!!)
        }

        editText.setSingleLine(singleLine)

        if (hint != null) {
            editText.setHint(hint)
        }

        if (text != null) {
            editText.setText(text)
            // Places the cursor at the end of the starting text, e.g. "abc" gives selection 3.
            editText.setSelection(text!!.length)
        }

        // Added after setText, so the starting text does not notify the watchers.
        for (textWatcher in textWatchers) {
            editText.addTextWatcher(textWatcher)
        }

        if (maxLines != null) {
            editText.setMaxLines(maxLines!!)
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Holds no view after it is destroyed; editText is null until the next onCreateDialog.
        editText = null
    }

    /**
     * @param rawInputType The int InputType for the EditText
     * *
     * @see android.text.InputType
     */
    fun setRawInputType(rawInputType: Int?) {
        this.rawInputType = rawInputType
    }

    /**
     * @param maxCharacters Max number of chars allowed in the EditText,
     * * or null for no limit.
     */
    fun setMaxCharacters(maxCharacters: Int?) {
        this.maxCharacters = maxCharacters
    }

    /**
     * @param singleLine If true, single line text mode, else multi line.
     */
    fun setSingleLine(singleLine: Boolean) {
        this.singleLine = singleLine
    }

    /**
     * @param text The starting text in the EditText.
     */
    fun setText(text: CharSequence?) {
        this.text = text
    }

    /**
     * @param maxLines Max number of lines the EditText should expand to,
     * * or null if unspecified.
     */
    fun setMaxLines(maxLines: Int?) {
        this.maxLines = maxLines
    }
}
