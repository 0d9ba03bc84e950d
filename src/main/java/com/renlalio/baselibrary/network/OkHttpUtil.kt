/*
 * Sends an asynchronous GET with one lazily built OkHttp client and hands the body text, or a
 * fixed error message, to caller callbacks on an OkHttp worker thread.
 */
package com.renlalio.baselibrary.network

import com.renlalio.baselibrary.utils.iLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object OkHttpUtil {

    /**
     * Built on first use, then shared by every request.
     */
    val okHttpClient: OkHttpClient by lazy { OkHttpClient() }

    fun requestVoiceItem(
            url: String,
            success: (String) -> Unit,
            fail: (String) -> Unit) {
        val request = Request.Builder()
                .url(url)
                .build()
        iLog(this, url,"请求")
        okHttpClient.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                fail("网络连接失败")
            }

            override fun onResponse(call: Call, response: Response) {
                // Any HTTP status reaches here, so error pages also go to success; string() reads
                // and closes the body.
                val bodyStr = response.body?.string()
                if (bodyStr == null)
                    fail("服务器异常")
                else {
                    iLog(this,bodyStr)
                    success(bodyStr)
                }

            }
        })
    }
}
