/*
 * Turns text into a WAV file with the Baidu speech synthesizer in online mode. synthesizeText cuts
 * the text into pieces, counts them in synthesizeCount and queues each one. The listener appends
 * every arriving audio chunk to pcmFile. As each piece finishes, it rebuilds wavFile from that PCM
 * and decrements the count. Only the finish that brings the count to zero hands the WAV path to
 * fileCall, and an error reports once through errorCall. The file fields and the counter are
 * shared by the caller's methods and the listener.
 */
package com.ixravo.voice.model

import android.media.AudioFormat
import android.text.format.DateFormat
import androidx.lifecycle.ViewModel
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy
import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SpeechSynthesizerListener
import com.baidu.tts.client.TtsMode
import com.ixravo.voice.voice.BaiduVoiceType
import com.ixravo.voice.voice.PcmToWavUtil
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.iLog
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.Locale

class TextToVoiceViewModel : ViewModel() {
    var pcmFile: File? = null
    var wavFile: File? = null
    private val dir = File(BaseConstant.context.cacheDir, "baidu_speak")

    val pcmToWav = PcmToWavUtil(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
    var fileCall: ((String) -> Unit)? = null  //阅读wav文件路径
    var errorCall: (() -> Unit)? = null

    private var currentType = BaiduVoiceType.voice1
    var synthesizeCount = 0

    /**
     * The synthesizer is built on first access from setType, synthesizeText, stopSpeak or
     * onCleared, so the speaker set at that moment is applied once here and later changes go
     * through setType.
     */
    private val speechSynthesizer: SpeechSynthesizer by lazy {
        SpeechSynthesizer.getInstance().also {
            it.setContext(BaseConstant.context)
            it.setAppId("YOUR_APP_ID")
            it.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY")
            it.setSpeechSynthesizerListener(object : SpeechSynthesizerListener {
                override fun onSynthesizeStart(id: String?) {
                    iLog("onSynthesizeStart=$id", "百度语音合成")
                }

                override fun onSynthesizeDataArrived(
                    id: String?,
                    data: ByteArray?,
                    offset: Int,
                    length: Int
                ) {
                    iLog("onSynthesizeDataArrived", "百度语音合成")
                    // The stream opens in append mode, so the chunks of all pieces of one text
                    // build up in a single PCM file in arrival order.
                    pcmFile?.let { file ->
                        FileOutputStream(file, true).use {
                            it.write(data)
                        }
                    }
                }
                override fun onSynthesizeFinish(id: String?) {
                    iLog("onSynthesizeFinish=$id", "百度语音合成")
                    pcmFile?.let { pcm ->
                        val wav = File(pcm.parent, pcm.name.replace("pcm", "wav"))
                        if (!wav.exists())
                            wav.createNewFile()
                        wavFile = wav
                        // Each finish reconverts all the PCM gathered so far. With three pieces
                        // the count goes 3, 2, 1, 0, and only the third finish calls fileCall.
                        pcmToWav.pcmToWav(pcm.absolutePath, wav.absolutePath)
                        synthesizeCount--
                        if (synthesizeCount==0)
                        fileCall?.invoke(wav.absolutePath)
                    }
                }

                override fun onSpeechStart(id: String?) {
                    iLog("onSpeechStart=$id", "百度语音合成")
                }
                override fun onSpeechProgressChanged(id: String?, progress: Int) {
                    iLog("说第${progress}个字", "百度语音合成")
                }

                override fun onSpeechFinish(id: String?) {
                    iLog("onSpeechFinish=$id", "百度语音合成")
                }

                override fun onError(id: String?, error: SpeechError?) {
                    iLog("onError=$id", "百度语音合成")
                    // A failed piece ends the whole text: the caller is told once, and the
                    // pieces still to come never reach zero.
                    if (synthesizeCount > 0) {
                        synthesizeCount = 0
                        errorCall?.invoke()
                    }
                }

            })
            it.initTts(TtsMode.ONLINE)
            it.setParam(SpeechSynthesizer.PARAM_SPEAKER, currentType.code)
            LoggerProxy.printable(false)
        }
    }

    fun setType(type: BaiduVoiceType) {
        currentType = type
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, type.code)
    }


    /**
     * Replaces the callbacks, resets the counter, deletes the previous output files and stops any
     * running synthesis before queuing, so the new text is not appended to the previous run's
     * file.
     */
    fun synthesizeText(text: String, call: ((String) -> Unit), error: (() -> Unit)) {
        fileCall = call
        errorCall = error
        synthesizeCount = 0
        if (!dir.exists())
            dir.mkdirs()
        pcmFile?.delete()
        wavFile?.delete()
        // The name is the time to the minute plus the speaker nickname, so repeated runs in the
        // same minute reuse one name; the older file was deleted just above.
        val format = DateFormat.format("yyyyMMdd_HHmm_", Calendar.getInstance(Locale.CHINA))
        pcmFile = File(dir, "$format${currentType.nickName}.pcm")
        speechSynthesizer.stop()
        val texts = mutableListOf<String>()
        var textBuilder = StringBuilder(text)
        // 按每段60字切分文本，逐段合成
        while (textBuilder.isNotEmpty()) {
            val take = textBuilder.take(60)
            texts.add(take.toString())
            textBuilder = StringBuilder(textBuilder.removePrefix(take))
            synthesizeCount++
        }
        // Queuing starts only after the count is final, so an early finish cannot bring it to zero
        // too soon.
        texts.forEach {
            speechSynthesizer.synthesize(it)
        }
    }

    fun stopSpeak() {
        speechSynthesizer.stop()
    }

    override fun onCleared() {
        super.onCleared()
        pcmFile?.delete()
        wavFile?.delete()
        speechSynthesizer.release()
    }
}
