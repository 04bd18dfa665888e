// Stand-in for Material Components' obfuscated alert dialog builder
// (com.google.android.material.dialog.MaterialAlertDialogBuilder), which is not served under this
// name: a subclass of the real builder whose setTitle returns this type, so the project's
// extensions on it (setUpperCaseTitle, setTitleRes) chain on.
package qa

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Material's alert dialog builder under its obfuscated name. */
open class b_2(context: Context) : MaterialAlertDialogBuilder(context) {
    override fun setTitle(title: CharSequence?): b_2 {
        super.setTitle(title)
        return this
    }

    override fun setTitle(titleId: Int): b_2 {
        super.setTitle(titleId)
        return this
    }

    /** [setMessage] with text. */
    fun g(message: CharSequence?): b_2 {
        setMessage(message)
        return this
    }
}
