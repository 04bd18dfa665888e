/*
 * Checks the local rules of a UsernameEditText placed inside a UsernameTextInput. Each text change
 * sets hasValidInput and the helper text without any server check, and fires onStateChanged. setUp
 * installs a current user whose flipboard service screen name is current_me, which the test types
 * to reach the own-name case.
 */
package flipboard.gui

import flipboard.app.AppRunner
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.textfield.TextInputLayout
import flipboard.model.UserService
import flipboard.service.FlipboardManager
import flipboard.service.User2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class UsernameEditTextTest {
    /**
     * A Material Components theme, so the Material views built from this context can resolve their
     * attributes.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light)

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        FlipboardManager.instance.user = User2("7").apply {
            myServices = listOf(UserService().apply { service = "flipboard"; screenname = "current_me" })
        }
    }

    @Test
    fun localRulesSetTheHelperLineBeforeAnyServerCheck() {
        val layout = UsernameTextInput(context)
        val field = UsernameEditText(context)
        layout.addView(field)
        var changes = 0
        layout.onStateChanged = { changes++ }

        field.setText("ab")
        assertFalse(layout.hasValidInput)
        assertEquals(context.getString(ql.StringResources.username_too_short), layout.helperText)

        // Long enough to pass the length rule, but the hyphen falls outside the allowed
        // characters.
        field.setText("ab-cd")
        assertFalse(layout.hasValidInput)
        assertEquals(context.getString(ql.StringResources.username_invalid), layout.helperText)

        // The user's own current name passes without asking the server.
        field.setText("current_me")
        assertTrue(layout.hasValidInput)
        assertEquals(context.getString(ql.StringResources.username_current), layout.helperText)

        field.setText("")
        assertFalse(layout.hasValidInput)
        // An empty field is valid only once allowEmptyInput is set; changing the flag alone turns
        // hasValidInput true.
        layout.allowEmptyInput = true
        assertTrue(layout.hasValidInput)
        // At least one state change for each of the four setText calls above.
        assertTrue(changes >= 4)
        assertTrue(UsernameEditText.usernamePattern.matcher("ok_name1").matches())
    }
}
