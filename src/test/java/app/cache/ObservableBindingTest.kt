/*
 * Checks that values from a subject stop, and the stream completes, once the view it is bound to
 * is detached or the activity it is bound to is destroyed. Each test starts the app, builds an
 * activity through Robolectric and subscribes a TestObserver through the binding extension.
 * Between steps it drains the main looper, so lifecycle work posted there runs before the next
 * value is sent.
 */
package app.cache

import flipboard.app.AppRunner
import android.view.View
import android.view.ViewGroup
import flipboard.activities.FlipboardActivity
import io.reactivex.rxjava3.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(AppRunner::class)
class ObservableBindingTest {
    @Test
    fun viewBindingEndsWhenTheViewIsDetached() {
        TestApp.start()
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val view = View(activity)
        content.addView(view)
        // The view sits under the activity's content before binding, so the lookup from view to
        // activity finds this activity.
        assertEquals(activity, view.activityFromView)

        val subject = PublishSubject.create<Int>()
        val seen = subject.bindToView(view).test()
        // Draining the looper first lets any main-thread setup of the binding finish before the
        // first value is pushed.
        ShadowLooper.idleMainLooper()
        subject.onNext(1)
        content.removeView(view)
        ShadowLooper.idleMainLooper()
        subject.onNext(2)
        // Only 1 arrives, because 2 is sent after the detach, when the binding has already ended
        // the stream.
        assertEquals(listOf(1), seen.values())
        seen.assertComplete()
    }

    @Test
    fun activityBindingEndsWhenTheActivityIsDestroyed() {
        TestApp.start()
        val controller = Robolectric.buildActivity(FlipboardActivity::class.java).setup()
        val subject = PublishSubject.create<Int>()
        val seen = subject.bindToActivityIfNotNull(controller.get()).test()
        ShadowLooper.idleMainLooper()
        controller.destroy()
        ShadowLooper.idleMainLooper()
        subject.onNext(1)
        // Nothing arrives because the only value is sent after destroy(), yet the observer still
        // sees a normal completion.
        assertTrue(seen.values().isEmpty())
        seen.assertComplete()
    }
}
