/*
 * VIP purchase screen that requires a logged-in user; without one it opens LoginActivity and
 * closes itself at once. Paying goes through PayStub.pay with product "vip". A paid result only
 * toasts and closes the screen, and sets no VIP state here.
 */
package com.renlalio.baselibrary.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.pay.PayStub
import com.renlalio.baselibrary.utils.toast

/** VIP purchase screen; asks the billing service, VIP itself only comes from the account. */
class OpenMemberActivity : AppCompatActivity(R.layout.activity_open_member) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check runs before the title and buttons are set up, and the return skips that setup
        // because the activity is already finishing.
        if (LoginBean.liveData.value == null) {
            toast("请先登录")
            LoginActivity.start(this)
            finish()
            return
        }
        findViewById<TextView>(R.id.titleText).text = "开通会员"
        findViewById<View>(R.id.goBack).setOnClickListener { finish() }
        findViewById<View>(R.id.memberOpen).setOnClickListener {
            PayStub.pay(this, "vip") { paid ->
                if (paid) {
                    // VIP status is read from the account through LoginBean and is never set by a
                    // paid result.
                    toast("支付成功，会员状态以账号为准")
                    finish()
                } else toast("支付未完成")
            }
        }
    }
}
