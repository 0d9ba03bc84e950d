/*
 * Settings screen whose two rows open AgreementContentActivity with different AgreementType
 * values: fuwu for the service agreement and yinsi for the privacy policy. The back view just
 * finishes.
 */
package com.ixravo.voice.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixravo.voice.R
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.ui.AgreementType

/** Settings: entries to the service agreement and the privacy policy. */
class SettingActivity : AppCompatActivity(R.layout.activity_setting) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.titleText).text = "设置"
        findViewById<View>(R.id.goBack).setOnClickListener { finish() }
        findViewById<View>(R.id.settingAgreement).setOnClickListener {
            // getIntent builds the intent for the chosen type, and this screen stays on the back
            // stack beneath it.
            startActivity(AgreementContentActivity.getIntent(this, AgreementType.fuwu))
        }
        findViewById<View>(R.id.settingPrivacy).setOnClickListener {
            startActivity(AgreementContentActivity.getIntent(this, AgreementType.yinsi))
        }
    }
}
