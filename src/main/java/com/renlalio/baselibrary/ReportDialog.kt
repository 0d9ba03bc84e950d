package com.renlalio.baselibrary

import android.app.AlertDialog
import androidx.activity.ComponentActivity
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.toast

/** "Report this content" dialog (举报): pick a reason, sent to the server with the screen as target. */
class ReportDialog(private val activity: ComponentActivity) {
    private val reasons = arrayOf("色情低俗", "政治敏感", "违法犯罪", "侵权盗用", "广告骚扰", "其他")

    fun show() {
        var checked = 0
        AlertDialog.Builder(activity).setTitle("举报")
            .setSingleChoiceItems(reasons, 0) { _, which -> checked = which }
            .setPositiveButton("提交") { _, _ ->
                RegisterLogin(activity).report(reasons[checked], activity.javaClass.simpleName,
                    { activity.toast("举报成功，我们会尽快处理") }, { activity.toast(it) })
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
