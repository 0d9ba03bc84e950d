/*
 * Wraps one lazily created Dialog built from dialog_loading. The setters return this, so calls
 * chain before show().
 */
package com.renlalio.baselibrary.dialog.loaddialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.renlalio.baselibrary.R

/** Builder-style loading dialog: a spinner with a title text. */
class LoadingDialog(private val context: Context) {
    /**
     * The Dialog is built on first access, so constructing a LoadingDialog does nothing until one
     * of its methods runs.
     */
    private val dialog by lazy {
        Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_loading)
        }
    }

    fun setTitleText(title: String): LoadingDialog {
        dialog.findViewById<TextView>(R.id.loadingTitle).text = title
        return this
    }

    fun setCancelable(cancelable: Boolean): LoadingDialog {
        dialog.setCancelable(cancelable)
        return this
    }

    fun show() = dialog.show()

    fun dismiss() {
        // The isShowing check means calling dismiss twice, or before show, has no effect.
        if (dialog.isShowing) dialog.dismiss()
    }
}
