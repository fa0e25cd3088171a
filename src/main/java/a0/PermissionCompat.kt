/*
 * Checks a permission for the running process by passing its own pid and uid to
 * Context.checkPermission.
 */
package a0

import android.content.Context
import android.os.Process

object PermissionCompat {

    /**
     * PERMISSION_GRANTED or PERMISSION_DENIED for this process, at any API level.
     */
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int =
        context.checkPermission(permission, Process.myPid(), Process.myUid())
}
