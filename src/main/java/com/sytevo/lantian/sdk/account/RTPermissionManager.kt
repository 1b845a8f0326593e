/*
 * Checks and requests Android runtime permissions for an activity. requestMultiplyPermissions
 * calls getNoGrantedPermission twice to sort the ungranted permissions by the platform's rationale
 * flag. Permissions without the flag are requested at once, while flagged ones are requested only
 * after the user confirms a dialog. requestPermission handles one permission on API 23 and later,
 * using a fixed request code per permission from getCallBackRequestCode. The activity then
 * receives that code in its own permission-result callback.
 */
package com.sytevo.lantian.sdk.account

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.sytevo.lantian.sdk.YQConstants
import java.util.ArrayList

class RTPermissionManager: YQConstants {
    companion object {
        /**
         * These are the platform permission strings, and they are also the keys
         * getCallBackRequestCode matches on.
         */
        const val PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE"
        const val PERMISSION_CALL_PHONE = "android.permission.CALL_PHONE"
        const val PERMISSION_CAMERA = "android.permission.CAMERA"
        const val PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"
        const val PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE"
        const val PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
        const val PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"
        const val PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS"
        const val PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO"

        /**
         * The dialog cannot be cancelled by back or an outside tap, so it closes only through a
         * button: calledokListener runs on "OK" and okListener on "Cancel".
         */
        private fun showConfirmDialog(
            activity: Activity, content: String,
            calledokListener: DialogInterface.OnClickListener,
            okListener: DialogInterface.OnClickListener) {
            val builder = AlertDialog.Builder(activity)
            builder.setCancelable(false)
            builder.setMessage(content)
                .setPositiveButton("OK", calledokListener)
                .setNegativeButton("Cancel", okListener)
            builder.create().show()
        }
    }

    private var mActivity: Activity? = null
    private var mContext: Context? = null

    fun permissionOwned(permission: String?): Boolean {
        return false
    }

    fun permissionDenied(permission: String?): Boolean {
        return false
    }

    /**
     * Gives each known permission a distinct code from 100 to 108, so a result callback can tell
     * which single request it answers. For example, CAMERA gives 104, and any other string gives
     * 0.
     */
    private fun getCallBackRequestCode(permission: String): Int {
        return when (permission) {
            PERMISSION_READ_PHONE_STATE -> {
                102
            }
            PERMISSION_CALL_PHONE -> {
                103
            }
            PERMISSION_CAMERA -> {
                104
            }
            PERMISSION_READ_EXTERNAL_STORAGE -> {
                107
            }
            PERMISSION_WRITE_EXTERNAL_STORAGE -> {
                108
            }
            PERMISSION_ACCESS_FINE_LOCATION -> {
                105
            }
            PERMISSION_ACCESS_COARSE_LOCATION -> {
                106
            }
            PERMISSION_GET_ACCOUNTS -> {
                101
            }
            PERMISSION_RECORD_AUDIO -> {
                100
            }
            else -> 0
        }
    }

    fun onRequestPermissionsResult(
        activity: Activity?,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        return false
    }

    // Collects the ungranted permissions whose rationale flag matches permissionDenied
    private fun getNoGrantedPermission(
        activity: Activity,
        permissions: Array<String>,
        permissionDenied: Boolean): ArrayList<String>? {
        val grantedPermissions = ArrayList<String>()
        for (permission in permissions) {
            var result = -1
            try {
                // Any RuntimeException from the check aborts the whole scan with null, which makes
                // requestMultiplyPermissions do nothing.
                result = ContextCompat.checkSelfPermission(activity, permission)
            } catch (e: RuntimeException) {
                return null
            }

            // A permission never asked for has a false rationale flag and goes in the false list,
            // while one refused once has a true flag and goes in the true list. A permission
            // refused with "don't ask again" also reports false, so it lands in the false list
            // too.
            if (result != PackageManager.PERMISSION_GRANTED) {
                if (!permissionDenied) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        continue
                    }
                    grantedPermissions.add(permission)
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    grantedPermissions.add(permission)
                }
            }
        }
        return grantedPermissions
    }

    /**
     * Both lists are built before anything is shown. Permissions without the rationale flag take
     * priority, so with a mix only those are requested this round. Both kinds of request use the
     * caller's requestCode, not the per-permission codes.
     */
    fun requestMultiplyPermissions(
        permissions: Array<String>,
        activity: Activity,
        requestCode: Int,
        CancelListener: DialogInterface.OnClickListener) {
        val permissionDeniedList = this.getNoGrantedPermission(activity, permissions, true)
        val permissionNotAskList = this.getNoGrantedPermission(activity, permissions, false)
        if (permissionDeniedList != null && permissionNotAskList != null) {
            if (permissionNotAskList.size > 0) {
                ActivityCompat.requestPermissions(
                    activity,
                    permissionNotAskList.toTypedArray(),
                    requestCode)
            } else if (permissionDeniedList.size > 0) {
                // OK asks again for the previously refused permissions, and Cancel hands control
                // to the caller's CancelListener.
                showConfirmDialog(activity, "should open those permission",
                    DialogInterface.OnClickListener { dialog, which ->
                        ActivityCompat.requestPermissions(
                            activity,
                            permissionDeniedList.toTypedArray(),
                            requestCode)
                    },
                    CancelListener)
            }
        }
    }

    /**
     * Opens this package's app-details settings screen; the result returns to the activity with
     * request code 110.
     */
    private fun openSystemSettingsActivity(activity: Activity) {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivityForResult(intent, 110)
    }

    fun requestPermission(permission: String, activity: Activity) {
        // Below API 23, permissions are granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            var result: Int
            try {
                result = ContextCompat.checkSelfPermission(activity, permission)
            } catch (e: java.lang.Exception) {
                // A failing check counts as granted (0), so nothing is requested.
                result = 0
            }

            // -1 is PERMISSION_DENIED: only a permission not yet granted gets the system prompt.
            if (result == -1) {
                // A permission missing from the table is requested with code 0.
                val callBackRequestCode = this.getCallBackRequestCode(permission)
                ActivityCompat.requestPermissions(activity, arrayOf(permission), callBackRequestCode)
            }
        }
    }
}
