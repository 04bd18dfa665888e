/*
 * Checks that FlipboardActivity.requestPermission emits the user's answer. A denied result gives
 * false, and once the permission is granted a new request emits true at once, with no request
 * made.
 */
package flipboard.activities

import flipboard.app.AppRunner
import android.Manifest
import android.content.pm.PackageManager
import flipboard.service.FlipboardManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class PermissionRequestTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aPermissionRequestEmitsTheUsersAnswer() {
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        val answers = mutableListOf<Boolean>()
        activity.requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe { answers.add(it) }
        // The shadow records the request, and its code and permissions are passed back so the
        // result reaches that pending request.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0])
        // The result is delivered by hand, as after the user denies.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(listOf(false), answers)

        // Once granted, no dialog is needed: the answer comes at once.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        activity.requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe { answers.add(it) }
        // Both answers collect in one list, in the order they were emitted.
        assertEquals(listOf(false, true), answers)
    }
}
