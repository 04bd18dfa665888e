package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/** Tells whether the chat may use a runtime permission now, may ask for it, or can't have it. */
class PermissionManager(private val context: Context) {

    /** Permissions the chat uses. */
    enum class PermissionType(val permission: String) {
        WRITE_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Where a permission stands. */
    enum class PermissionState { AVAILABLE, UNAVAILABLE, REQUESTABLE }

    /**
     * AVAILABLE when granted; UNAVAILABLE when it can't be granted (not in the manifest, or
     * storage writes on Android 10 and later, where shared storage needs no such permission);
     * otherwise REQUESTABLE.
     */
    fun checkPermission(type: PermissionType): PermissionState {
        if (ContextCompat.checkSelfPermission(context, type.permission) == PackageManager.PERMISSION_GRANTED) {
            return PermissionState.AVAILABLE
        }
        if (type == PermissionType.WRITE_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return PermissionState.UNAVAILABLE
        }
        return if (isDeclared(type.permission)) PermissionState.REQUESTABLE else PermissionState.UNAVAILABLE
    }

    private fun isDeclared(permission: String): Boolean = try {
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.contains(permission) == true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
