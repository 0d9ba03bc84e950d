/*
 * Reads the saved voices once when built and shows one row per file name; the rows are not
 * refreshed while the panel is open. A tapped row goes through the panel's delayed play. Type 0
 * plays the file as recorded through VoiceManager, and any other type goes through playChangeVoice
 * with that type.
 */
package com.ixravo.voice.floatview

import android.content.Context
import android.util.AttributeSet
import com.ixravo.voice.R
import com.ixravo.voice.dao.DataBaseManager
import com.ixravo.voice.utils.playChangeVoice
import com.ixravo.voice.voice.VoiceManager

/** Lists my saved voices and plays one with its voice effect. */
class MyVoiceFloatView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defSty: Int = 0
) : FloatPanelView(context, attributeSet, defSty) {

    init {
        initPanel(R.layout.float_my_voice)
        val voices = DataBaseManager.getMyVoicePackages()
        setRows(voices.map { it.fileName }) { i ->
            val bean = voices[i]
            // A bean without a path is skipped without starting the countdown.
            val path = bean.absolutePath ?: return@setRows
            playDelayed(bean.fileName) {
                if (bean.type == 0) VoiceManager.play(path, {}, { showStatus("") })
                else playChangeVoice(path, bean.type)
            }
        }
    }
}
