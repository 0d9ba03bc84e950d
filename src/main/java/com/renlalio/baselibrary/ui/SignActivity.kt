/*
 * Login screen offering phone/password sign-in, WeChat and QQ authorization, and links to
 * registration and password recovery. A shared TextWatcher marks the sign button selected only
 * while both fields are non-blank. A click then checks the length and calls
 * RegisterLogin.loginPhone behind a loading dialog. QQ results reach iUiListener, which stores the
 * openid and asks the server whether it is registered, then registers and logs in or logs in
 * directly. The screen closes when LoginBean.liveData emits a non-null value, first opening
 * OpenMemberActivity when vip is 0.
 */
package com.renlalio.baselibrary.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelmsg.SendAuth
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

class SignActivity : AppCompatActivity(R.layout.activity_sign) {
    companion object {
        /**
         * Request code shared by both RegisterActivity launches.
         */
        private const val REQUEST_CODE = 111
        private const val QQ_APP_ID = "YOUR_QQ_APP_ID"
    }

    //Qq操作
    private var qqOpenId: String? = null
    /**
     * Created on first use, with BaseConstant.context rather than this activity.
     */
    private val tencent by lazy { Tencent.createInstance(QQ_APP_ID, BaseConstant.context) }
    private val mWxapi by lazy {
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
    }
    private val registerLogin by lazy {
        RegisterLogin(this)
    }
    private val loadingDialog by lazy {
        LoadingDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(android.R.color.transparent)
                .init()
        findViewById<TextView>(R.id.signIn).setOnClickListener {
            // RegisterActivity is opened in "register" mode here and in "password" mode below.
            startActivityForResult(RegisterActivity.getIntent(this, "register"), REQUEST_CODE)
        }
        findViewById<TextView>(R.id.retrievePassword).setOnClickListener {
            startActivityForResult(RegisterActivity.getIntent(this, "password"), REQUEST_CODE)
        }
        findViewById<ImageView>(R.id.weIcon).setOnClickListener {
            if (!mWxapi.isWXAppInstalled) {
                toast(this, "您的设备未安装微信客户端")
            } else {
                // Requests the snsapi_userinfo scope. The fixed state string is sent back with the
                // authorization response.
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                mWxapi.sendReq(req)
            }
        }
        findViewById<ImageView>(R.id.qqIcon).setOnClickListener {
            tencent.login(this, "get_simple_userinfo", iUiListener)
        }

        // Runs after each edit of either field and recomputes selection from both fields, so the
        // button state always matches their current contents.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.sign).isSelected =
                        findViewById<EditText>(R.id.userNameEdit).text.isNotBlank() &&
                                findViewById<EditText>(R.id.userPasswordEdit).text.isNotBlank()

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        }
        findViewById<EditText>(R.id.userNameEdit).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.userPasswordEdit).addTextChangedListener(textWatcher)

        findViewById<TextView>(R.id.sign).setOnClickListener {
            // The selected state acts as the enabled flag. The length check follows, so a
            // 10-character entry shows the toast and sends no request.
            if (!it.isSelected) return@setOnClickListener
            if (findViewById<EditText>(R.id.userNameEdit).length() != 11) {
                toast(this, "请输入11位的手机号")
                return@setOnClickListener
            }
            login(findViewById<EditText>(R.id.userNameEdit).text.toString(),
                    findViewById<EditText>(R.id.userPasswordEdit).text.toString())
        }
        // Null emissions are ignored. A vip of 0 opens OpenMemberActivity before finishing, while
        // any other value only finishes.
        LoginBean.liveData.observe(this, Observer {
            it ?: return@Observer
            if (it.vip == 0)
                startActivity(Intent(this, OpenMemberActivity::class.java))
            finish()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is handed to Tencent first, whatever its request code.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener)
        // QQ 登录授权返回
        if (requestCode == 10100 &&
                resultCode == 11101) {
            Tencent.handleResultData(data, iUiListener)
        }
    }

    /**
     * 登录
     */
    private fun login(phoneNum: String, password: String) {
        loadingDialog.setTitleText("登录中...")
        // Not cancelable, so the dialog stays up until one of the two callbacks below dismisses
        // it.
        loadingDialog.setCancelable(false)
        loadingDialog.show()
        registerLogin.loginPhone(phoneNum, password, {
            // The success callback only toasts. Closing the screen is left to the
            // LoginBean.liveData observer.
            toast(this, "登录成功")
            loadingDialog.dismiss()
        }, {
            iLog(it, "登录")
            toast(this, it)
            loadingDialog.dismiss()
        })
    }

    /**
     * 检测注册
     */
    private fun doCheckRegister(openId: String, type: String) {
        registerLogin.checkRegister(openId, type, {
            // With ret 200, data "0" means register first and "1" means log in directly. Other
            // data values do nothing.
            if (it.ret == 200) {
                when (it.data) {
                    "0" -> doQqRegister()
                    "1" -> doQQLogin()
                }
            } else
                toast(this, "QQ登陆失败")
        }, {
            toast(this, "QQ登陆失败")
        })
    }

    /**
     * qq注册
     */
    private fun doQqRegister() {
        // Without a stored openid, both QQ steps return silently.
        val openId = qqOpenId ?: return
        registerLogin.thirdRegister(openId, "1", {
            // A non-200 ret ends the flow with no message.
            if (it.ret == 200)
                doQQLogin()
        }, {
            toast(this, "注册失败")
        })
    }

    /**
     * qq登陆
     */
    private fun doQQLogin() {
        val openId = qqOpenId ?: return
        registerLogin.doThirdlyLogin(openId, "1", {
            toast(this, "登录成功")
        }, {
            toast(this, "登录失败")
        })
    }

    private val iUiListener = object : IUiListener {
        override fun onComplete(any: Any) {
            // The result is cast to JSONObject. A missing key throws inside the try, so the flow
            // stops before doCheckRegister.
            val jsonObject = any as JSONObject
            try {
                val accessToken = jsonObject.getString("access_token")
                val expiresIn = jsonObject.getString("expires_in")
                qqOpenId = jsonObject.getString("openid")
                // Token and openid are set on the Tencent instance before the server registration
                // check.
                tencent.setAccessToken(accessToken, expiresIn)
                tencent.setOpenId(qqOpenId)
                qqOpenId?.let { openId ->
                    doCheckRegister(openId, "1")
                }
            } catch (e: Exception) {
            }
        }

        // Cancellation and errors give the user no feedback.
        override fun onCancel() {
        }

        override fun onError(error: UiError?) {
        }
    }
}
