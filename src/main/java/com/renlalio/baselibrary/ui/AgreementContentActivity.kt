/*
 * Shows either the service agreement or the privacy policy, picked by an AgreementType carried in
 * the launching intent. getIntent stores the enum constant's name as an extra, and onCreate turns
 * it back into the enum to choose the title and the content. Both texts come from string resources
 * formatted with the app label and COMPANY_NAME. The screen also wires a back button and a long
 * press that copies the agreement text.
 */
package com.renlalio.baselibrary.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.R

/**
 * 协议内容展示
 */
class AgreementContentActivity : AppCompatActivity() {
    companion object {
        private const val TYPE_KEY = "agreement_flag"
        private const val COMPANY_NAME = "示例企业"
        /**
         * 获取intent方法
         */
        fun getIntent(context: Context?, type: AgreementType): Intent {
            return Intent(context, AgreementContentActivity::class.java).putExtra(TYPE_KEY, type.name)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement_content_base)
        ImmersionBar.with(this).init()
        // A missing extra falls back to fuwu. A name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        val type: AgreementType = intent.getStringExtra(TYPE_KEY)?.let {
            AgreementType.valueOf(it)
        } ?: AgreementType.fuwu
        when (type) {
            AgreementType.yinsi -> {
                findViewById<TextView>(R.id.titleText).text = "隐私政策"
                yinSi()
            }
            AgreementType.fuwu -> {
                findViewById<TextView>(R.id.titleText).text = "服务协议"
                fuwu()
            }
        }
        findViewById<ImageView>(R.id.goBack).setOnClickListener {
            finish()
        }
        // Copies the whole displayed agreement as plain text labelled "协议". Returning true
        // consumes the long press.
        findViewById<TextView>(R.id.agreementContent).setOnLongClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("协议", findViewById<TextView>(R.id.agreementContent).text.toString()))
            true
        }
    }

    /**
     * 服务协议
     */
    private fun fuwu() {
        // The arguments fill the userAgreement placeholders in order: app label first, then
        // company name.
        findViewById<TextView>(R.id.agreementContent).text = getString(R.string.userAgreement,
                packageManager.getApplicationLabel(applicationInfo), COMPANY_NAME
        )
    }

    /**
     * 隐私政策
     */
    private fun yinSi() {
        // privacyStatement takes a third argument, the contact mail, after the app label and
        // company name.
        findViewById<TextView>(R.id.agreementContent).text =
                getString(R.string.privacyStatement, packageManager.getApplicationLabel(applicationInfo), COMPANY_NAME,
                        "contact@mail.example"
                )
    }
}
