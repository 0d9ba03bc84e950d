package com.ixravo.voice.voice

import com.ixravo.voice.utils.ChangeType
import com.ixravo.voice.utils.label
import com.renlalio.baselibrary.BaseConstant
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Keeps the user's saved voices in the "my_voices" folder of the app's storage. */
object MyVoiceManager {
    private val dir: File
        get() = BaseConstant.context.let { File(it.getExternalFilesDir(null) ?: it.filesDir, "my_voices") }

    /** Copies a recording (the effect is applied when played) as "<effect>_<time>.<ext>"; returns the copy's path, null on failure. */
    fun saveVoice(file: File, change: ChangeType): String? = try {
        val time = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())
        copy(file, "${change.label}_$time.${file.extension}")
    } catch (e: Exception) {
        null
    }

    /** Copies a synthesised WAV under its own name; returns the copy's path. */
    fun saveTextToVoice(file: File): String = copy(file, file.name)

    /** Copies [file] into the folder as [name], or name(2), name(3)... when taken. */
    private fun copy(file: File, name: String): String {
        val folder = dir.apply { mkdirs() }
        val base = name.substringBeforeLast('.')
        val ext = name.substringAfterLast('.', "")
        var target = File(folder, name)
        var n = 1
        while (target.exists()) target = File(folder, "$base(${++n}).$ext")
        return file.copyTo(target).absolutePath
    }
}
