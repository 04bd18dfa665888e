/*
 * Checks that the app's resources are merged and resolve, using the application context under
 * AppRunner. One test inflates a layout under AppTheme and resolves a Material attribute in that
 * theme. The other checks that fixed resource constants still name the expected entries.
 */
package flipboard.app

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class ResourcesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun layoutInflatesUnderTheAppThemeFromTheMergedLibraries() {
        // Both the inflation and the attribute lookup below read their values through this
        // AppTheme wrapper.
        val themed = ContextThemeWrapper(context, res.R.style.AppTheme)
        val root = LayoutInflater.from(themed).inflate(res.R.layout.text_input_dialog, null)
        assertNotNull(root.findViewById<EditText>(res.R.id.text_input))

        // colorPrimary is an attribute of the Material library: the theme resolves it only when
        // the library's res was merged.
        val value = android.util.TypedValue()
        val resolved = themed.theme.resolveAttribute(com.google.android.material.R.attr.colorPrimary, value, true)
        assertEquals(true, resolved)
    }

    @Test
    fun pinnedResourceIdsKeepTheirNumbers() {
        // Each pinned constant must still map to its own entry name or type, and the app name
        // string must read News.
        assertEquals("resUpperA", context.resources.getResourceEntryName(app.resids.ResourceIds.resUpperA))
        assertEquals("style", context.resources.getResourceTypeName(app.resids.ResourceIdsT.slotA))
        assertEquals("News", context.getString(R.string.app_name))
    }
}
