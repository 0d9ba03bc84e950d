package com.ixravo.voice.voice

import android.media.AudioFormat
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Wraps raw PCM in a 44-byte RIFF/WAVE header; [channel] and [encoding] are AudioFormat constants. */
class PcmToWavUtil(private val sampleRate: Int, channel: Int, encoding: Int) {
    private val channels = if (channel == AudioFormat.CHANNEL_OUT_STEREO) 2 else 1
    private val bits = if (encoding == AudioFormat.ENCODING_PCM_8BIT) 8 else 16

    /** Writes the header and the PCM of [inFilename] into [outFilename] (replacing its content). */
    fun pcmToWav(inFilename: String, outFilename: String) {
        val pcm = File(inFilename)
        val length = if (pcm.exists()) pcm.length().toInt() else 0
        val blockAlign = channels * bits / 8
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(36 + length).put("WAVE".toByteArray())
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channels.toShort())
        header.putInt(sampleRate).putInt(sampleRate * blockAlign).putShort(blockAlign.toShort()).putShort(bits.toShort())
        header.put("data".toByteArray()).putInt(length)
        FileOutputStream(outFilename).use { out ->
            out.write(header.array())
            if (length > 0) pcm.inputStream().use { it.copyTo(out) }
        }
    }
}
