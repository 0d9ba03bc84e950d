/*
 * Feedback form: submit trims the content and contact fields, rejects empty content with a toast
 * and sends both through RegisterLogin.sendFeedback. Success toasts and closes the screen, and
 * failure shows the message it receives.
 */
package com.renlalio.baselibrary.feedback

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.toast

/** Feedback form: text (required) and contact, sent to the server. */
class SendFeedbackActivity : AppCompatActivity(R.layout.activity_feedback) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.titleText).text = "意见反馈"
        findViewById<View>(R.id.goBack).setOnClickListener { finish() }
        findViewById<View>(R.id.feedbackSubmit).setOnClickListener { button ->
            val content = findViewById<EditText>(R.id.feedbackContent).text.toString().trim()
            if (content.isEmpty()) {
                toast("请输入反馈内容")
                return@setOnClickListener
            }
            // The button stays disabled while the request is pending, so one tap sends one
            // feedback. Only the failure callback enables it again, because success finishes the
            // activity.
            button.isEnabled = false
            // The contact may be empty; only the content is required.
            RegisterLogin(this).sendFeedback(content, findViewById<EditText>(R.id.feedbackContact).text.toString().trim(), {
                toast("反馈成功，感谢您的支持")
                finish()
            }, {
                toast(it)
                button.isEnabled = true
            })
        }
    }
}
