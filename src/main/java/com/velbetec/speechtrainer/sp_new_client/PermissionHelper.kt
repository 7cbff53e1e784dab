/*
 * Tracks runtime permissions grouped as RequiredPermissions and runs a stored callback when they
 * are all granted or a system result arrives. requestPermissions stores the callback, records each
 * raw permission name in default shared preferences, then either calls back at once or asks the
 * activity, which must forward its result to onRequestPermissionsResult. getStatuses merges live
 * permission checks with that stored history. Below API 23 nothing is checked or requested.
 */
package com.velbetec.speechtrainer.sp_new_client

import android.app.Activity
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build
import android.preference.PreferenceManager
import com.velbetec.speechtrainer.sp_new_client.PermissionState.DENIED
import com.velbetec.speechtrainer.sp_new_client.PermissionState.GRANTED
import com.velbetec.speechtrainer.sp_new_client.PermissionState.NONE
import com.velbetec.speechtrainer.sp_new_client.PermissionState.NOT_REQUESTED

class PermissionHelper(private val context: ContextWrapper) {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Replaced by each request and cleared only after a non-empty result arrives.
     */
    private var pendingCallback: (() -> Unit)? = null

    fun requestPermissions(permissions: Array<RequiredPermissions>,
                           activity: Activity, callback: (() -> Unit)?) {
        pendingCallback = callback
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions.isEmpty()) {
            return
        }
        val flattenedPermissions = mutableListOf<String>().apply {
            permissions.forEach { addAll(it.permissions) }
        }.distinct().toTypedArray()
        // Written before statuses are read, so a permission denied now already counts as requested
        // and reports DENIED.
        flattenedPermissions.forEach { permission ->
            prefs.edit().putBoolean(historyKey(permission), true).apply()
        }
        val statuses = getStatuses(*permissions).values
        if (statuses.all { it == GRANTED }) {
            pendingCallback?.invoke()
            return
        }
        activity.requestPermissions(flattenedPermissions, RequiredPermissions.getIgnoredRequestCode())
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, grantResults: IntArray) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        // Any non-empty result runs the callback, whether granted or refused and for any request
        // code; an empty array, as Android sends on cancellation, keeps it pending.
        if (grantResults.isNotEmpty()) {
            pendingCallback?.invoke()
            pendingCallback = null
        }
    }

    fun getStatuses(vararg permissions: RequiredPermissions):
            Map<RequiredPermissions, PermissionState> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions.isEmpty()) {
            return emptyMap()
        }
        val result = HashMap<RequiredPermissions, PermissionState>()
        permissions.forEach { requiredPermission ->
            val perms = requiredPermission.permissions.associateTo(HashMap<String, PermissionState>()) { permission ->
                permission to checkStatus(permission)
            }
            // For example, a group with one granted and one denied name is DENIED if the denied
            // name is in the history, else NOT_REQUESTED; with several denied names the last one
            // visited decides.
            if (perms.values.contains(DENIED)) {
                perms.filter { (_, state) -> state == DENIED }.forEach { (permission, _) ->
                    result[requiredPermission] =
                        if (wasRequested(permission)) DENIED else NOT_REQUESTED
                }
            } else {
                // Nothing is denied here; an empty permission list gives NONE.
                result[requiredPermission] = if (perms.values.contains(GRANTED)) GRANTED else NONE
            }
        }
        return result
    }

    fun getStatus(requiredPermission: RequiredPermissions): PermissionState {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return NONE
        }
        return getStatuses(requiredPermission).values.firstOrNull() ?: NONE
    }

    private fun checkStatus(permission: String): PermissionState {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return NONE
        }
        val constant = context.checkSelfPermission(permission)
        return when (constant) {
            PackageManager.PERMISSION_GRANTED -> GRANTED
            PackageManager.PERMISSION_DENIED -> DENIED
            else -> NOT_REQUESTED
        }
    }

    /**
     * Only the key's presence matters; the stored value is never read.
     */
    private fun wasRequested(permission: String): Boolean = prefs.contains(historyKey(permission))

    private fun historyKey(permission: String) = "PermissionsRequestsHistory_$permission"

}
