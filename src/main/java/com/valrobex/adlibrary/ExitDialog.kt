package com.valrobex.adlibrary

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.ixravo.voice.R

/**
 * Exit confirmation shown on back press; its ad area is left to the ad network, which shows none here.
 */
class ExitDialog(private val activity: Activity) {
    private val dialog: AlertDialog by lazy {
        AlertDialog.Builder(activity)
            .setView(R.layout.dialog_exit)
            .setPositiveButton("退出") { _, _ -> activity.finish() }
            .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            .create()
    }

    fun showAd() {
        dialog.show()
    }
}
