package com.ixravo.voice.floatview

import android.content.Context
import android.util.AttributeSet
import com.ixravo.voice.R
import com.ixravo.voice.dao.DataBaseManager
import com.ixravo.voice.model.VoiceDetailsViewModel

/** Lists the collected voice packs; a tap loads the pack's files from the server into a VoiceItemFloatView. */
class VoicePackageFloatView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defSty: Int = 0
) : FloatPanelView(context, attributeSet, defSty) {

    init {
        initPanel(R.layout.float_voice_package)
        val packs = DataBaseManager.voicePackages
        setRows(packs.map { it.title }) { i ->
            val bean = packs[i]
            status.text = "加载中…"
            VoiceDetailsViewModel().requestData(bean.id, 0, { items ->
                post {
                    status.text = ""
                    // Only while this panel is the one shown (not gone back from, nor covered).
                    if (isShown) FloatManager.pushFloatView(VoiceItemFloatView(context).apply { setItems(items, bean.title) })
                }
            }, { showStatus("网络连接失败") })
        }
    }
}
