package com.ixravo.voice.model

import android.media.MediaRecorder
import androidx.lifecycle.ViewModel
import com.renlalio.baselibrary.BaseConstant
import java.io.File

/** Records the microphone (AAC in MPEG-4) into a new file in the app's storage. */
class RecordingViewModel : ViewModel() {
    private var recorder: MediaRecorder? = null

    /** Starts a new recording and returns its path; null when the recorder cannot start. */
    @Suppress("DEPRECATION")
    fun startRecorder(): String? {
        stopRecorder()
        val context = BaseConstant.context
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "recording").apply { mkdirs() }
        val file = File(dir, "record_${System.currentTimeMillis()}.m4a")
        val r = MediaRecorder()
        return try {
            file.createNewFile()
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setAudioSamplingRate(44100)
            r.setAudioEncodingBitRate(128000)
            r.setOutputFile(file.absolutePath)
            r.prepare()
            r.start()
            recorder = r
            file.absolutePath
        } catch (e: Exception) {
            r.release()
            file.delete()
            null
        }
    }

    /** Stops and releases the recorder, which finalises the file. */
    fun stopRecorder() {
        recorder?.run {
            try {
                stop()
            } catch (e: RuntimeException) {
                // stop() throws when nothing was recorded yet
            }
            release()
        }
        recorder = null
    }

    override fun onCleared() = stopRecorder()
}
