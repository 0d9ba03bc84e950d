package com.renlalio.baselibrary.utils

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.hjq.permissions.XXPermissions
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Before asking for [permissions], explains why with [message] in a dialog and waits for the answer:
 * returns this to go on with request, null when refused; this at once when all are already granted.
 */
suspend fun XXPermissions.myInterceptor(activity: FragmentActivity, permissions: List<String>, message: String): XXPermissions? {
    if (permissions.all { XXPermissions.isGranted(activity, it) }) return this
    val self = this
    return suspendCancellableCoroutine<XXPermissions?> { cont ->
        val dialog = AlertDialog.Builder(activity)
            .setTitle("权限申请")
            .setMessage(message)
            .setPositiveButton("允许") { _, _ -> if (cont.isActive) cont.resume(self) }
            .setNegativeButton("拒绝") { _, _ -> if (cont.isActive) cont.resume(null) }
            .setOnCancelListener { if (cont.isActive) cont.resume(null) }
            .show()
        cont.invokeOnCancellation { activity.runOnUiThread { dialog.dismiss() } }
    }
}
