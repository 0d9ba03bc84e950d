/*
 * Fetches the voice files of one content item in pages of 20. Each request is signed with an
 * upper-cased MD5 of page, count and content id plus a fixed suffix. Both methods parse the "data"
 * array into VoiceItemBean objects with Gson and hand the list to a success callback.
 * otherRequestData is the same request pinned to page 0.
 */
package com.ixravo.voice.model

import androidx.lifecycle.ViewModel
import com.ixravo.voice.bean.VoiceItemBean
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.network.OkHttpUtil
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toMd5
import java.util.Locale
import org.json.JSONObject

class VoiceDetailsViewModel : ViewModel() {

    fun requestData(
        contentId: Int, page: Int,
        onSuccess: ((MutableList<VoiceItemBean>) -> Unit),
        onError: () -> Unit
    ) {
        // For page 2 and content 15 the signed string is "2" + "20" + "15" plus the suffix,
        // matching the count=20 sent in the URL.
        val sign = "$page" + "20" + "$contentId" + "SIGN_SALT_PLACEHOLDER"
        val url =
            "${BaseConstant.serverUrl}/ytkapplicaton/getVoiceFile?page=$page&count=20&contentid=$contentId&sign=${sign.toMd5()
                .toUpperCase(Locale.CHINA)}"
        OkHttpUtil.requestVoiceItem(url, {
            iLog(it)
            val jsonArray = JSONObject(it).getJSONArray("data")
            val data = mutableListOf<VoiceItemBean>()
            val gson = Gson()
            (0 until jsonArray.length()).forEach {
                // getString yields each array element as JSON text for Gson to map onto
                // VoiceItemBean.
                data.add(gson.fromJson(jsonArray.getString(it), VoiceItemBean::class.java))
            }
            onSuccess(data)
        }, {
            onError()
        })
    }

    fun otherRequestData(
        contentId: Int,
        success: ((MutableList<VoiceItemBean>) -> Unit),
        fail: () -> Unit
    ) {
        // Page and count are fixed here, so this always asks for the first 20 files.
        val sign = "0" + "20" + "$contentId" + "SIGN_SALT_PLACEHOLDER"
        val url =
            "${BaseConstant.serverUrl}/ytkapplicaton/getVoiceFile?page=0&count=20&contentid=$contentId&sign=${sign.toMd5().toUpperCase(
                Locale.CHINA)
            }"
        OkHttpUtil.requestVoiceItem(url, {
            val jsonArray = JSONObject(it).getJSONArray("data")
            iLog(jsonArray.toString())
            val data = mutableListOf<VoiceItemBean>()
            val gson = Gson()
            (0 until jsonArray.length()).forEach {
                data.add(gson.fromJson(jsonArray.getString(it), VoiceItemBean::class.java))
            }
            success(data)
        }, {
            fail()
        })
    }
}
