/*
 * Lays seven topics out with a TopicTagRowsController given a limit of 3, then checks the rows and
 * how the list state overrides them. Each row must hold 1 to 3 topics, and the rows flattened must
 * give back the topics in order.
 */
package flipboard.gui.board

import flipboard.app.AppRunner
import flipboard.model.TopicInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class TopicTagRowsControllerTest {
    @Test
    fun topicsArePackedIntoRowsOfAtMostTheLimitAndStatesChooseTheRows() {
        val controller = TopicTagRowsController(RuntimeEnvironment.getApplication(), 3)
        val topics = (1..7).map { TopicInfo("topic/$it", "T$it", false) }
        controller.layoutTopics(topics)

        val rows = controller.getRows().map { it as TopicTagRowsController.TopicRowItem.TopicRow }
        assertTrue(rows.all { it.topics.size in 1..3 })
        assertEquals(topics, rows.flatMap { it.topics })

        // A topic wider than a whole row is dropped.
        controller.layoutTopics(listOf(TopicInfo("topic/long", "x".repeat(400), false)))
        // The expected rows are still the seven earlier topics, so the over-wide topic adds no
        // row.
        assertEquals(topics, controller.getRows().flatMap { (it as TopicTagRowsController.TopicRowItem.TopicRow).topics })

        // Setting a state changes what getRows returns: LOADING gives one loading row, and
        // HIDE_ALL gives none.
        controller.state = TopicTagRowsController.TopicListState.LOADING
        assertEquals(TopicTagRowsController.TopicRowItem.ROW_TYPE_LOADING, controller.getRows().single().type)
        controller.state = TopicTagRowsController.TopicListState.HIDE_ALL
        assertTrue(controller.getRows().isEmpty())
    }
}
