/*
 * One button toggles recording through a RecordingViewModel, and the panel keeps only the latest
 * file. Starting a new recording deletes the previous file. When the panel is detached, any
 * recording in progress is stopped and the file is deleted. The play button plays the file after
 * the panel's countdown, but only when a recording exists and none is running.
 */
package com.ixravo.voice.floatview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.ixravo.voice.R
import com.ixravo.voice.model.RecordingViewModel
import com.ixravo.voice.voice.VoiceManager
import java.io.File

/** Records from the float (as RecordingActivity does) and plays the recording back. */
class RecordFloatView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defSty: Int = 0
) : FloatPanelView(context, attributeSet, defSty) {

    private val recorder = RecordingViewModel()
    private var path: String? = null
    private var recording = false

    init {
        initPanel(R.layout.float_record)
        val action = findViewById<TextView>(R.id.floatRecordAction)
        action.setOnClickListener {
            if (recording) {
                recorder.stopRecorder()
                recording = false
            } else {
                // Each new start discards the last take, so at most one recording per panel stays
                // on disk.
                path?.let { old -> File(old).delete() }
                path = recorder.startRecorder()
                // startRecorder returns null on failure. That leaves recording false and path
                // null, which selects the failure status below.
                recording = path != null
            }
            action.isSelected = recording
            action.text = if (recording) "停止录音" else "开始录音"
            status.text = when {
                recording -> "录音中…"
                path == null -> "录音失败"
                else -> "录音完成"
            }
        }
        findViewById<TextView>(R.id.floatRecordPlay).setOnClickListener {
            val p = path
            if (p == null || recording) {
                status.text = "请先录音"
            } else {
                playDelayed("录音") { VoiceManager.play(p, {}, { showStatus("") }) }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Going back removes the panel from its window, so the recording lives only as long as the
        // panel does.
        if (recording) recorder.stopRecorder()
        path?.let { File(it).delete() }
    }
}
