// Stand-in for XXPermissions (com.hjq.permissions, pre-2025 API), not served by the registry:
// with(activity).permission(name).request(callback). Granted ones are answered at once, the rest
// are asked of Android through a headless fragment and the answer goes to onGranted(granted, all).
package com.hjq.permissions

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

fun interface OnPermissionCallback {
    fun onGranted(permissions: List<String>, all: Boolean)
    fun onDenied(permissions: List<String>, never: Boolean) {}
}

private const val MANAGE = "android.permission.MANAGE_EXTERNAL_STORAGE"
private val LEGACY_STORAGE = listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

class XXPermissions private constructor(private val activity: FragmentActivity) {
    private val names = mutableListOf<String>()

    fun permission(permission: String): XXPermissions = apply { names += permission }

    fun request(callback: OnPermissionCallback) {
        val asked = names.filterNot { isGranted(activity, it) }
        if (asked.isEmpty()) return callback.onGranted(names.toList(), true)
        val fragment = PermissionFragment()
        fragment.asked = asked
        // Unlike XXPermissions, which reports refused permissions through onDenied, this stub
        // never calls onDenied. It always calls onGranted with only the permissions now granted,
        // possibly none, and with all set to false if any asked permission is still missing.
        fragment.onResult = {
            callback.onGranted(names.filter { isGranted(activity, it) }, asked.all { isGranted(activity, it) })
        }
        activity.supportFragmentManager.beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun with(activity: FragmentActivity) = XXPermissions(activity)

        /** MANAGE_EXTERNAL_STORAGE: all-files access from API 30, read/write storage below. */
        @JvmStatic
        fun isGranted(context: Context, permission: String): Boolean = when {
            permission != MANAGE -> checked(context, permission)
            // isExternalStorageManager throws where the package has no uid (Robolectric)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> checked(context, permission) || runCatching { Environment.isExternalStorageManager() }.getOrDefault(false)
            else -> LEGACY_STORAGE.all { checked(context, it) }
        }

        private fun checked(context: Context, permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}

/** Headless fragment that asks Android and receives the answer, then removes itself. */
class PermissionFragment : Fragment() {
    internal var asked: List<String> = emptyList()
    internal var onResult: (() -> Unit)? = null
    private val runtime = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { done() }
    private val settings = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { done() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when {
            onResult == null -> done()
            MANAGE in asked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> settings.launch(
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + requireContext().packageName))
            )
            else -> runtime.launch(asked.flatMap { if (it == MANAGE) LEGACY_STORAGE else listOf(it) }.toTypedArray())
        }
    }

    private fun done() {
        onResult?.invoke()
        onResult = null
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
