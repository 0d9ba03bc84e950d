/*
 * Runs the keyword search of voice files against the server and turns the reply into VoiceItemBean
 * lists. SearchActivity only writes the entered word into keyword. requestVoice is a separate call
 * that fetches one page of 20 results for a given word and ends in exactly one of its success or
 * fail callbacks.
 */
package com.ixravo.voice.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.ixravo.voice.bean.VoiceItemBean
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.network.OkHttpUtil
import com.renlalio.baselibrary.utils.toMd5
import java.util.Locale
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.json.JSONObject

/** Search of voice files by title keyword; activity-scoped so the screen and its result list share [keyword]. */
class SearchViewModel : ViewModel() {
    val keyword = MutableLiveData<String>()

    fun requestVoice(keyword: String, page: Int, success: (MutableList<VoiceItemBean>) -> Unit, fail: () -> Unit) {
        // The page size is fixed at 20. The sign is the upper-case MD5 of page, "20", keyword and
        // a fixed suffix joined together, so page 1 with keyword "a" hashes text starting "120a".
        // Changing count means changing it in the signed text too.
        val url = "${BaseConstant.serverUrl}/ytkapplicaton/searchVoiceFile".toHttpUrl().newBuilder()
            .addQueryParameter("page", "$page").addQueryParameter("count", "20")
            .addQueryParameter("keyword", keyword)
            .addQueryParameter("sign", "${page}20${keyword}SIGN_SALT_PLACEHOLDER".toMd5().uppercase(Locale.CHINA))
            .build().toString()
        OkHttpUtil.requestVoiceItem(url, {
            // Any parse error (no "data" array, a non-JSON reply, a bad element) becomes null and
            // reaches fail instead of throwing out of the callback. An empty array gives an empty
            // list and counts as success.
            val list = try {
                val data = JSONObject(it).getJSONArray("data")
                val gson = Gson()
                (0 until data.length()).mapTo(mutableListOf<VoiceItemBean>()) { i -> gson.fromJson(data.getString(i), VoiceItemBean::class.java) }
            } catch (e: Exception) {
                null
            }
            if (list == null) fail() else success(list)
        }, { fail() })
    }
}
