/*
 * One screen for two flows chosen by the "register_type" extra: "password" means password reset,
 * and any other value or none means sign-up. The title and button text follow the flow. submit
 * validates the phone and passwords locally before calling RegisterLogin.resetPassword or register
 * with shared callbacks. On success it sets RESULT_OK and finishes, so the caller can react to the
 * result.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.toast

/** Sign up ("register") or reset the password ("password") with phone + password. */
class RegisterActivity : AppCompatActivity(R.layout.activity_register) {
    companion object {
        private const val TYPE_KEY = "register_type"

        fun getIntent(context: Context, type: String): Intent =
            Intent(context, RegisterActivity::class.java).putExtra(TYPE_KEY, type)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the extra missing, null is compared with "password", so the screen falls back to
        // sign-up.
        val reset = intent.getStringExtra(TYPE_KEY) == "password"
        findViewById<TextView>(R.id.titleText).text = if (reset) "找回密码" else "注册"
        findViewById<View>(R.id.goBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.registerSubmit).run {
            text = if (reset) "重置密码" else "注册"
            setOnClickListener { submit(reset) }
        }
    }

    private fun submit(reset: Boolean) {
        val phone = findViewById<EditText>(R.id.registerPhone).text.toString().trim()
        // The password is not trimmed, so spaces count and must match in the repeat field.
        val password = findViewById<EditText>(R.id.registerPassword).text.toString()
        when {
            // Checks run in order and stop at the first failure. The trimmed phone must be exactly
            // 11 characters, with only its length checked, so "12345678901" passes. Then the
            // password must not be blank, then both password fields must match exactly.
            phone.length != 11 -> toast("请输入11位的手机号")
            password.isBlank() -> toast("请输入密码")
            password != findViewById<EditText>(R.id.registerPasswordAgain).text.toString() -> toast("两次输入的密码不一致")
            else -> {
                // Both flows share these callbacks, and fail shows whatever message RegisterLogin
                // passes.
                val success: () -> Unit = {
                    toast(if (reset) "密码已重置，请登录" else "注册成功，请登录")
                    setResult(RESULT_OK)
                    finish()
                }
                val fail: (String) -> Unit = { toast(it) }
                if (reset) RegisterLogin(this).resetPassword(phone, password, success, fail)
                else RegisterLogin(this).register(phone, password, success, fail)
            }
        }
    }
}
