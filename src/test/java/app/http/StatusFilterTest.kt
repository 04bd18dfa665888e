/*
 * Checks DefaultStatusFilter at its range edges: 200 and 299 pass, as does 503, while 300, 404 and
 * the sentinel status are refused.
 */
package app.http

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StatusFilterTest {
    private val filter = DefaultStatusFilter()

    @Test
    fun acceptsSuccessAndRetryableStatusesOnly() {
        assertTrue(filter.accepts(200))
        assertTrue(filter.accepts(299))
        assertTrue(filter.accepts(503))
        assertFalse(filter.accepts(300))
        assertFalse(filter.accepts(404))
        assertFalse(filter.accepts(httpstatus.StatusCodes.sentinelStatus!!))
    }
}
