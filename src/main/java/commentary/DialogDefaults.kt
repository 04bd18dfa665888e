/*
 * Composable slots for the comment sheet's dialogs, each drawing one Strings resource as plain
 * text, to be passed as a dialog's title or text.
 */
package commentary

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import resources.Strings

/** Titles and texts of the comment sheet's dialogs. */
object DialogDefaults {
    /**
     * The string resolves when the slot composes, so it follows the current locale.
     */
    val deleteTitle: @Composable () -> Unit = { Text(stringResource(Strings.deleteTitle)) }
    val deleteText: @Composable () -> Unit = { Text(stringResource(Strings.deleteText)) }
    val createAccountTitle: @Composable () -> Unit = { Text(stringResource(Strings.createAccountTitle)) }
    val createAccountText: @Composable () -> Unit = { Text(stringResource(Strings.createAccountText)) }
    val reportTitle: @Composable () -> Unit = { Text(stringResource(Strings.reportTitle)) }
    val reportText: @Composable () -> Unit = { Text(stringResource(Strings.reportText)) }
    /**
     * Only a title slot exists for the toxic-comment dialog.
     */
    val toxicCommentTitle: @Composable () -> Unit = { Text(stringResource(Strings.toxicCommentTitle)) }
}
