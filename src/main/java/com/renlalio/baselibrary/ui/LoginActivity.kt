/*
 * A login screen that offers phone-and-password sign-in plus WeChat and QQ third-party sign-in,
 * each gated on the privacy checkbox being ticked. Phone login goes to RegisterLogin.loginPhone
 * behind a blocking loading dialog. QQ login runs tencent.login, then iUiListener.onComplete, then
 * doCheckRegister, which branches to doQqRegister (which then calls doQQLogin) or straight to
 * doQQLogin. The openid is kept in qqOpenId and read by both follow-up calls. The activity never
 * closes from the login callbacks themselves; it finishes only when LoginBean.liveData emits a
 * non-null value.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast

import org.json.JSONObject

class LoginActivity : AppCompatActivity(R.layout.activity_login){
    /**
     * Set only by iUiListener.onComplete; doQqRegister and doQQLogin return without doing anything
     * while it is null.
     */
    private var qqOpenId:String? = null

    private val tencent:Tencent by lazy {
        Tencent.createInstance(QQ_APP_ID,BaseConstant.context)
    }

    private val mWxapi:IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",false)
    }

    private val registerLogin by lazy {
        RegisterLogin(this)
    }

    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    /**
     * Handles the QQ login response: it stores the token, expiry and openid on the Tencent
     * instance, then checks registration with the openid. If any key is missing, getString throws
     * a JSONException, which is caught, so nothing further happens.
     */
    private val iUiListener = object :IUiListener{
        override fun onComplete(any: Any?) {
            val obj = any as JSONObject
            try {
                val accessToken = obj.getString("access_token")
                val expires = obj.getString("expires_in")
                qqOpenId = obj.getString("openid")
                tencent.setAccessToken(
                    accessToken,
                    expires
                )
                tencent.openId = qqOpenId
                qqOpenId?.apply {
                    doCheckRegister(this,"1")
                }
            }catch (e:Exception){

            }
        }

        override fun onError(error: UiError?) {

        }

        override fun onCancel() {
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(android.R.color.transparent)
            .init()


        // For this channel both third-party icons are hidden; their click listeners are still set
        // below but cannot be reached.
        if (BaseConstant.channel == "_huawei"){
            findViewById<ImageView>(R.id.qqIcon).run {
                visibility = View.GONE
            }
            findViewById<ImageView>(R.id.weIcon).run {
                visibility = View.GONE
            }
        }

        // Both links open RegisterActivity with a mode string; their results return to
        // onActivityResult under REQUEST_CODE, which only the QQ SDK forwarding there looks at.
        findViewById<TextView>(R.id.signIn).setOnClickListener {
            startActivityForResult(RegisterActivity.getIntent(this,"register"), REQUEST_CODE)
        }

        findViewById<TextView>(R.id.retrievePassword).setOnClickListener {
            startActivityForResult(RegisterActivity.getIntent(this,"password"), REQUEST_CODE)
        }

        findViewById<ImageView>(R.id.weIcon).setOnClickListener {
            if (!findViewById<CheckBox>(R.id.yinsiCheckBox).isChecked){
                toast("请先同意《隐私政策》和《用户协议》")
                return@setOnClickListener
            }
            if (!mWxapi.isWXAppInstalled) {
                toast(this, "您的设备未安装微信客户端")
            } else {
                // Only the auth request is sent from here; the WeChat response is not handled in
                // this class.
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                mWxapi.sendReq(req)
            }
        }

        findViewById<ImageView>(R.id.qqIcon).setOnClickListener {
            if (!findViewById<CheckBox>(R.id.yinsiCheckBox).isChecked){
                toast("请先同意《隐私政策》和《用户协议》")
                return@setOnClickListener
            }
            //qq登录
            tencent.login(this,"get_simple_userinfo",iUiListener)
        }

        // The sign button's selected state acts as its enabled flag: it is true only when both
        // fields are non-blank. The same watcher sits on both fields, so an edit to either one
        // recomputes it.
        findViewById<EditText>(R.id.userNameEdit).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.sign).isSelected =
                    findViewById<EditText>(R.id.userNameEdit).text.isNotBlank()
                        && findViewById<EditText>(R.id.userPasswordEdit).text.isNotBlank()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        findViewById<EditText>(R.id.userPasswordEdit).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.sign).isSelected =
                    findViewById<EditText>(R.id.userNameEdit).text.isNotBlank()
                        && findViewById<EditText>(R.id.userPasswordEdit).text.isNotBlank()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        findViewById<TextView>(R.id.sign).setOnClickListener {
            if (!findViewById<CheckBox>(R.id.yinsiCheckBox).isChecked){
                toast("请先同意《隐私政策》和《用户协议》")
                return@setOnClickListener
            }
            // This returns while either field is blank, which is what the selected state set by
            // the text watchers encodes.
            if (!it.isSelected)
                return@setOnClickListener

            // Only the character count is checked, so 11 characters of any kind pass, e.g.
            // "1234567890a".
            if (findViewById<EditText>(R.id.userNameEdit).text.length != 11){
                toast(this, "请输入11位的手机号")
                return@setOnClickListener
            }

            login(findViewById<EditText>(R.id.userNameEdit).text.toString(),findViewById<EditText>(R.id.userPasswordEdit).text.toString())
        }

        // Tied to this activity's lifecycle. Any non-null login result closes the screen, and a
        // user with vip == 0 is sent to OpenMemberActivity first.
        LoginBean.liveData.observe(this,{
            if (it != null){
                if (it.vip == 0){
                    startActivity(Intent(this,OpenMemberActivity::class.java))
                }
                finish()
            }
        })

        findViewById<TextView>(R.id.yinsiLink).run {
            val builder = SpannableStringBuilder()
            builder.append("同意")
            builder.append("《隐私政策》")
            // Span offsets follow the appended text: "同意" takes indices 0–1 and the 6-character
            // first title takes 2–7, so the end is 8. "和" sits at 8, so the second span starts at
            // 9 and runs to the end.
            builder.setSpan(object : ClickableSpan(){
                override fun onClick(widget: View) {
                    //点击的响应事件
                    startActivity(AgreementContentActivity.getIntent(this@LoginActivity, AgreementType.yinsi))
                }

            },2,8,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            builder.append("和")

            builder.append("《用户协议》")
            builder.setSpan(object : ClickableSpan(){
                override fun onClick(widget: View) {
                    //点击的响应事件
                    startActivity(AgreementContentActivity.getIntent(this@LoginActivity, AgreementType.fuwu))
                }
            },9,builder.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


            setText(SpannedString(builder))

            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            movementMethod = LinkMovementMethod.getInstance()

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to the QQ SDK, so iUiListener receives the login outcome
        // whichever request code came back.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener)
        if (requestCode == 10100 && resultCode == 11101) {
            Tencent.handleResultData(data, iUiListener)
        }
    }

    private fun login(phoneNum: String, password: String){
        // The dialog is made non-cancelable so it cannot be dismissed mid-request; both the
        // success and the error callback dismiss it.
        loadingDialog.setTitleText("登录中...")
        loadingDialog.setCancelable(false)
        loadingDialog.show()
        registerLogin.loginPhone(phoneNum, password, {
            toast(this, "登录成功")
            loadingDialog.dismiss()
        }, {
            iLog(it, "登录")
            toast(this,it)
            loadingDialog.dismiss()
        })
    }

    private fun doCheckRegister(openId: String, type:String){
        registerLogin.checkRegister(openId, type, {
            if (it.ret == 200){
                // A data value of "0" means register and then log in, and "1" means log in
                // directly. Any other value with ret 200 does nothing and shows no message.
                when(it.data){
                    "0" -> {
                        doQqRegister()
                    }
                    "1" -> doQQLogin()
                }
            }else{
                toast(this, "QQ登陆失败")
            }
        }, {
            toast(this, "QQ登陆失败")
        })
    }

    private fun doQqRegister(){
        // If ret is not 200, the success callback does nothing, so no login follows and no message
        // is shown.
        registerLogin.thirdRegister(qqOpenId ?: return, "1", {
            if (it.ret == 200){
                doQQLogin()
            }
        }, {
            toast(this, "注册失败")
        })
    }

    private fun doQQLogin(){
        // The success callback only shows a toast; closing the screen is left to the
        // LoginBean.liveData observer.
        registerLogin.doThirdlyLogin(qqOpenId ?: return, "1", {
            toast(this, "登录成功")
        }, {
            toast(this, "登录失败")
        })
    }

    companion object{
        private const val REQUEST_CODE = 111
        private const val QQ_APP_ID = "YOUR_QQ_APP_ID"

        fun start(context: Context){
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
