/*
 * Sends account requests to the server as form POSTs and reports each outcome on the main thread.
 * Every public method names a path and its form fields and passes them to post. The two login
 * methods go through login, which stores the returned user in LoginBean before calling success.
 * post queues the call on OkHttpUtil's client and parses the reply into a ResultBean. It then
 * posts either callback to BaseConstant.mainHandler, so callers never run on OkHttp's worker
 * threads.
 */
package com.renlalio.baselibrary.utils

import android.app.Activity
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.bean.ResultBean
import com.renlalio.baselibrary.network.OkHttpUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/** Account client: register, login, third-party login, feedback and report; callbacks on the main thread. */
class RegisterLogin(@Suppress("UNUSED_PARAMETER") activity: Activity) {

    fun loginPhone(phone: String, password: String, success: (LoginBean) -> Unit, fail: (String) -> Unit) =
        login("phoneLogin", mapOf("phone" to phone, "password" to password), success, fail)

    /**
     * Callbacks that take no argument drop the ResultBean; only checkRegister and thirdRegister
     * pass it on.
     */
    fun register(phone: String, password: String, success: () -> Unit, fail: (String) -> Unit) =
        post("register", mapOf("phone" to phone, "password" to password), { success() }, fail)

    fun resetPassword(phone: String, password: String, success: () -> Unit, fail: (String) -> Unit) =
        post("resetPassword", mapOf("phone" to phone, "password" to password), { success() }, fail)

    fun checkRegister(openId: String, type: String, success: (ResultBean) -> Unit, fail: (String) -> Unit) =
        post("checkRegister", mapOf("openId" to openId, "type" to type), success, fail)

    fun thirdRegister(openId: String, type: String, success: (ResultBean) -> Unit, fail: (String) -> Unit) =
        post("thirdRegister", mapOf("openId" to openId, "type" to type), success, fail)

    fun doThirdlyLogin(openId: String, type: String, success: (LoginBean) -> Unit, fail: (String) -> Unit) =
        login("thirdLogin", mapOf("openId" to openId, "type" to type), success, fail)

    /**
     * userId is read from LoginBean at call time, so the feedback carries whoever is logged in
     * when it is sent.
     */
    fun sendFeedback(content: String, contact: String, success: () -> Unit, fail: (String) -> Unit) =
        post("feedback", mapOf("content" to content, "contact" to contact, "userId" to LoginBean.userId), { success() }, fail)

    fun report(reason: String, target: String, success: () -> Unit, fail: (String) -> Unit) =
        post("report", mapOf("reason" to reason, "target" to target, "userId" to LoginBean.userId), { success() }, fail)

    private fun login(path: String, params: Map<String, String>, success: (LoginBean) -> Unit, fail: (String) -> Unit) =
        post(path, params, {
            // A 200 reply without data still fails; return@post only leaves this lambda, so
            // success is never called.
            val json = it.data ?: return@post fail(it.msg ?: "登录失败")
            // On the main thread, so updateUserInfo has set the parsed user as the value.
            LoginBean.updateUserInfo(json)
            success(LoginBean.liveData.value!!)
        }, fail)

    /** POSTs the form; ret 200 goes to [success], anything else to [fail] with the server's message. */
    private fun post(path: String, params: Map<String, String>, success: (ResultBean) -> Unit, fail: (String) -> Unit) {
        // Each map entry becomes one form field, in the map's iteration order.
        val body = FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build()
        val request = Request.Builder().url(BaseConstant.serverUrl + "/ytkapplicaton/" + path).post(body).build()
        OkHttpUtil.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Network failures reach the caller only as this fixed message; the IOException
                // itself is not passed on.
                BaseConstant.mainHandler.post { fail("网络连接失败") }
            }

            override fun onResponse(call: Call, response: Response) {
                // response.use closes the body. A missing body becomes an empty string, which
                // JSONObject rejects, so it lands in the catch like any malformed reply.
                val result = try {
                    val o = JSONObject(response.use { it.body?.string() } ?: "")
                    // data is kept as its JSON text whatever its type, and a JSON null becomes
                    // null; a missing ret reads as 0 and so fails.
                    ResultBean(o.optInt("ret"), if (o.isNull("data")) null else o.get("data").toString(),
                        if (o.isNull("msg")) null else o.getString("msg"))
                } catch (e: Exception) {
                    null
                }
                BaseConstant.mainHandler.post {
                    when {
                        result == null -> fail("服务器异常")
                        result.ret == 200 -> success(result)
                        else -> fail(result.msg ?: "请求失败")
                    }
                }
            }
        })
    }
}
