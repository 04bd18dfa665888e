// Stand-in for Material Components' obfuscated alert-dialog builder (MaterialAlertDialogBuilder),
// which is not served under this name. It is the real builder; only the obfuscated member the
// project's code calls is added, handed on to the real one.
package qa

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** [MaterialAlertDialogBuilder] under its obfuscated name. */
open class b_2(context: Context) : MaterialAlertDialogBuilder(context) {
    /** [setMessage] with text. */
    fun g(message: CharSequence?): b_2 {
        setMessage(message)
        return this
    }
}
