/*
 * Shows voice files as rows and plays a tapped one after the panel's countdown, passing its file
 * URL to playAndDowning. When built, it lists the collected files. VoicePackageFloatView then
 * calls setItems to replace them with a pack's files and title.
 */
package com.ixravo.voice.floatview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.ixravo.voice.R
import com.ixravo.voice.bean.VoiceItemBean
import com.ixravo.voice.dao.DataBaseManager
import com.ixravo.voice.utils.playAndDowning

/** Lists the collected voice files (or a pack's files, see [setItems]) and plays one. */
class VoiceItemFloatView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defSty: Int = 0
) : FloatPanelView(context, attributeSet, defSty) {

    init {
        initPanel(R.layout.float_voice_item)
        setItems(DataBaseManager.voiceItems)
    }

    fun setItems(items: List<VoiceItemBean>, title: String? = null) {
        // A null title leaves the layout's own title in place.
        title?.let { findViewById<TextView>(R.id.floatPanelTitle).text = it }
        setRows(items.map { it.title }) { i ->
            val bean = items[i]
            // The row callbacks capture items, so row i always plays the entry from the list
            // passed in this call.
            playDelayed(bean.title) { playAndDowning(context, bean.file, {}, { showStatus("") }) }
        }
    }
}
