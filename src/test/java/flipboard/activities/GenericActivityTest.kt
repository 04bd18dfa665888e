/*
 * Opens GenericActivity on its template page, reached through createIntent with 1. The list must
 * show one row for each entry of SectionPageTemplates.allTemplates. Tapping the first row must
 * leave a single fragment whose TextView describes a one-item layout, and after recreate() the
 * same description must still show.
 */
package flipboard.activities

import flipboard.app.AppRunner
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import flipboard.service.FlipboardManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class GenericActivityTest {
    @Test
    fun templatePageListsTheLayoutsAndATapDescribesOne() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(GenericActivity::class.java, GenericActivity.createIntent(app, 1))
        // The theme is applied before setup() runs the activity's lifecycle.
        controller.get().setTheme(res.R.style.AppTheme_NoActionBar)
        val activity = controller.setup().get()
        // Idling the main looper runs posted work, so the list and later the fragment exist before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("page_templates", activity.getPageId())
        val list = activity.findViewById<android.view.ViewGroup>(ql.Id.flipboard_content).getChildAt(0) as ListView
        assertEquals(flipboard.gui.section.SectionPageTemplates.allTemplates.size, list.adapter.count)
        list.performItemClick(list.getChildAt(0), 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // single() needs exactly one fragment, and its root view is the description TextView.
        val description = activity.supportFragmentManager.fragments.single().view as TextView
        assertTrue(description.text.startsWith("single: 1 item(s)"))
        // A re-creation (a turn of the device) keeps the described layout.
        val recreated = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((recreated.supportFragmentManager.fragments.single().view as TextView).text.startsWith("single: 1 item(s)"))
    }
}
