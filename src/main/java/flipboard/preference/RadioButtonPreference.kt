package flipboard.preference

import android.content.Context
import androidx.preference.CheckBoxPreference
import res.R

/**
 * One choice of a list of choices, drawn with a radio button. Tapping it checks it; tapping it
 * again keeps it checked (the screen unchecks the other choices).
 */
open class RadioButtonPreference(context: Context) : CheckBoxPreference(context) {
    init {
        widgetLayoutResource = R.layout.preference_widget_radiobutton
    }

    override fun onClick() {
        if (!isChecked) super.onClick()
    }
}
