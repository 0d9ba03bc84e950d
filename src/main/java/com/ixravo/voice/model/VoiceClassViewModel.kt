/*
 * Loads voice categories and voice packs from the server. requestVoiceClass fetches the category
 * list and keeps the raw JSON in SPUtil under one key. It falls back to that cached copy when the
 * request fails or the body cannot be parsed. updateData turns the "data" array into
 * VoiceClassBean items and posts them to voiceClassData. requestVoiceItem signs a paged query with
 * an MD5 and returns VoicePackageBean lists through callbacks rather than LiveData.
 */
package com.ixravo.voice.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixravo.voice.bean.VoiceClassBean
import com.ixravo.voice.bean.VoicePackageBean
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.network.OkHttpUtil
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toMd5
import java.io.IOException
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * @description 分类数据
 */
class VoiceClassViewModel : ViewModel() {
    companion object {
        private const val VOICE_CLASS = "voice_class"
    }

    private val okHttpClient = OkHttpUtil.okHttpClient

    /**
     * Observers receive the category list here, either fresh from the server or from the cache.
     */
    val voiceClassData = MutableLiveData<List<VoiceClassBean>>()

    fun requestVoiceClass() {

        val request =
            Request.Builder().url("${BaseConstant.serverUrl}/ytkapplicaton/getVoiceCagetory").build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                //取缓存
                val voiceStore =
                    SPUtil.getInstance().getString(VOICE_CLASS) ?: return
                val jsonArray = JSONObject(voiceStore).getJSONArray("data")
                updateData(jsonArray)
            }

            override fun onResponse(call: Call, response: Response) {
                // A missing body falls back to the cached JSON; with neither, nothing is posted.
                val result = response.body?.string()
                    ?: SPUtil.getInstance().getString(VOICE_CLASS)
                    ?: return

                // Only a body that parses replaces the cache.
                val jsonArray = try {
                    JSONObject(result).getJSONArray("data")
                        .also { SPUtil.getInstance().putString(VOICE_CLASS, result) }
                } catch (e: Exception) {
                    // A body that does not parse is ignored and the last cached copy is used
                    // instead; with no cache the call ends without posting.
                    JSONObject(SPUtil.getInstance().getString(VOICE_CLASS) ?: return)
                        .getJSONArray("data")
                }

                updateData(jsonArray)
            }
        })
    }


    /**
     * 请求音包内容网络
     */
    fun requestVoiceItem(
        page: Int, count: Int, categoryId: Int,
        responseCall: ((MutableList<VoicePackageBean>?) -> Unit),
        failCall: () -> Unit
    ) {
        // The signature hashes page, count and category id joined with no separators, plus a fixed
        // suffix, and upper-cases the result. Page 1, count 20 and category 3 hash "1203" followed
        // by the suffix.
        val md5 = "$page${count}${categoryId}SIGN_SALT_PLACEHOLDER".toMd5().toUpperCase(Locale.CHINA)
        val url =
            "${BaseConstant.serverUrl}/ytkapplicaton/getVoicePack?page=$page&count=$count&categoryId=$categoryId&sign=$md5"
        OkHttpUtil.requestVoiceItem(url, { data ->
            iLog(data)
            try {
                val jsonArray = JSONObject(data).getJSONArray("data")
                val gson = Gson()
                val result: MutableList<VoicePackageBean> = mutableListOf()
                (0 until jsonArray.length()).forEach { i ->
                    result.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), VoicePackageBean::class.java))
                }
                responseCall.invoke(result)
            } catch (e: Exception) {
                // A null list marks a body that could not be parsed into pack items, while
                // failCall comes only from the helper's failure lambda.
                responseCall.invoke(null)
            }
        }, {
            failCall()
        })

    }

    private fun updateData(
        jsonArray: JSONArray
    ) {
        val classes = mutableListOf<VoiceClassBean>()
        (0 until jsonArray.length()).forEach {
            val item = jsonArray.getJSONObject(it)
            val id = item.getInt("id")
            val name = item.getString("name")
            val image = item.getString("image")
            val theOrder = item.getString("theOrder")
            classes.add(VoiceClassBean(id, name, image, theOrder))
        }
        // postValue is used because OkHttp callbacks run off the main thread. Each item needs id,
        // name, image and theOrder, or JSONObject throws.
        voiceClassData.postValue(classes)
    }


}
