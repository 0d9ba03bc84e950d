// Stand-in for the Baidu online speech synthesizer SDK (com.baidu.tts.client), an online service no
// registry serves: it answers itself with 16 kHz 16-bit mono PCM computed from the text.
package com.baidu.tts.client

import android.content.Context
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.sin

enum class TtsMode { ONLINE }

class SpeechError(@JvmField val code: Int = 0, @JvmField val description: String? = null)

interface SpeechSynthesizerListener {
    fun onSynthesizeStart(utteranceId: String?)
    fun onSynthesizeDataArrived(utteranceId: String?, data: ByteArray?, progress: Int, engineType: Int)
    fun onSynthesizeFinish(utteranceId: String?)
    fun onSpeechStart(utteranceId: String?)
    fun onSpeechProgressChanged(utteranceId: String?, progress: Int)
    fun onSpeechFinish(utteranceId: String?)
    fun onError(utteranceId: String?, error: SpeechError?)
}

/** Synthesizes queued texts in order on one worker thread: 80 ms of tone per character, pitch from the character and the speaker. */
class SpeechSynthesizer private constructor() {
    private class Job(val generation: Int, val text: String, val speaker: Int)

    private val queue = LinkedBlockingQueue<Job>()
    private val params = HashMap<String, String>()
    @Volatile private var generation = 0
    @Volatile private var listener: SpeechSynthesizerListener? = null
    private var worker: Thread? = null
    private var utterances = 0

    /**
     * These calls ignore their arguments and always return 0. In the Baidu SDK the app id and keys
     * authenticate against the online service, and initTts returns an error code when that fails,
     * which cannot happen here.
     */
    fun setContext(context: Context): Int = 0
    fun setAppId(appId: String): Int = 0
    fun setApiKey(apiKey: String, secretKey: String): Int = 0
    fun setSpeechSynthesizerListener(listener: SpeechSynthesizerListener) { this.listener = listener }
    fun initTts(mode: TtsMode): Int = 0
    fun setParam(key: String, value: String): Int { params[key] = value; return 0 }

    @Synchronized
    fun synthesize(text: String): Int {
        if (worker == null) worker = thread(isDaemon = true, name = "tts-stand-in") { work() }
        queue.put(Job(generation, text, params[PARAM_SPEAKER]?.toIntOrNull() ?: 0))
        return 0
    }

    /** Drops what is queued; a text being worked on gets no more callbacks. */
    fun stop(): Int {
        generation++
        queue.clear()
        return 0
    }

    @Synchronized
    fun release(): Int {
        stop()
        worker?.interrupt()
        worker = null
        synchronized(Companion) { if (instance === this) instance = null }
        return 0
    }

    private fun work() {
        try {
            while (true) {
                val job = queue.take()
                val id = (utterances++).toString()
                val pcm = pcm(job.text, job.speaker)
                if (job.generation == generation) listener?.onSynthesizeStart(id)
                if (job.generation == generation) listener?.onSynthesizeDataArrived(id, pcm, job.text.length, 0)
                if (job.generation == generation) listener?.onSynthesizeFinish(id)
            }
        } catch (e: InterruptedException) {
            // released
        }
    }

    private fun pcm(text: String, speaker: Int): ByteArray {
        val samples = 1280 // 80 ms at 16 kHz
        val out = ByteArray(text.length * samples * 2)
        text.forEachIndexed { i, c ->
            val frequency = 160.0 + c.code % 320 + speaker * 40
            for (j in 0 until samples) {
                val s = (sin(2 * PI * frequency * j / 16000) * 6000).toInt()
                out[(i * samples + j) * 2] = s.toByte()
                out[(i * samples + j) * 2 + 1] = (s shr 8).toByte()
            }
        }
        return out
    }

    companion object {
        const val PARAM_SPEAKER = "per"
        private var instance: SpeechSynthesizer? = null

        @JvmStatic
        fun getInstance(): SpeechSynthesizer = synchronized(this) { instance ?: SpeechSynthesizer().also { instance = it } }
    }
}
