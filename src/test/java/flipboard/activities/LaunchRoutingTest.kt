/*
 * Starts LaunchActivity through its full setup and reads the activity it starts next. That
 * activity is FirstLaunchCoverActivity while the first launch is pending and HomeCarouselActivity
 * after endFirstLaunch. A second test asks a ViewModelProvider on the activity for three view
 * models and checks that their Branch-related flags are off.
 */
package flipboard.activities

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import flipboard.app.AppRunner
import flipboard.app.FlipboardApplication
import flipboard.gui.board.HomeCarouselActivity
import flipboard.service.FlipboardManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launch screen routes by first-launch state, and its view models come from the DI graph. */
@RunWith(AppRunner::class)
class LaunchRoutingTest {
    /**
     * Each call builds a new activity, so the routing is read again after state changes.
     */
    private fun launch(): LaunchActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), LaunchActivity::class.java)
        return Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
    }

    @Test
    fun firstLaunchGoesToTheCoverAndLaterLaunchesHome() {
        assertTrue(RuntimeEnvironment.getApplication() is FlipboardApplication)
        assertEquals(FirstLaunchCoverActivity::class.java.name, shadowOf(launch()).nextStartedActivity.component!!.className)

        // Ending the first launch is the only change between the two launches.
        FlipboardManager.instance.endFirstLaunch()
        assertEquals(HomeCarouselActivity::class.java.name, shadowOf(launch()).nextStartedActivity.component!!.className)
    }

    @Test
    fun theGraphBuildsViewModelsWithConstructorArguments() {
        val activity = launch()
        val provider = ViewModelProvider(activity)
        assertTrue(provider[LaunchViewModel::class.java] is LaunchViewModel)
        assertTrue(provider[FirstLaunchCoverViewModel::class.java].isBranchEnabled().not())
        assertTrue(provider[TopicPickerActivity.TopicPickerViewModel::class.java].isFromBranch.not())
    }
}
