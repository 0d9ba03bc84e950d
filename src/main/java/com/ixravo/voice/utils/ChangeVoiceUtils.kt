package com.ixravo.voice.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import com.renlalio.baselibrary.utils.toast
import java.io.File
import java.util.concurrent.Executors

/** Voice effects; [type] is the effect code ChangeUtils takes. */
enum class ChangeType(val type: Int) { zhengchang(0), luoli(1), dashu(2), jingsong(3), gaoguai(4), kongling(5) }

/** The effect's name as the screens show it. */
val ChangeType.label: String get() = arrayOf("原声", "萝莉", "大叔", "惊悚", "搞怪", "空灵")[type]

/** Runs [action] on every direct child. */
fun ViewGroup.forEach(action: (View) -> Unit) {
    for (i in 0 until childCount) action(getChildAt(i))
}

private val changeThread = Executors.newSingleThreadExecutor { Thread(it, "change-voice").apply { isDaemon = true } }

/** Stops the effect playing now and plays [path] with effect [type] (ChangeUtils.change blocks while playing, so off the main thread). */
fun playChangeVoice(path: String, type: Int) {
    ChangeUtils.stop()
    changeThread.execute { ChangeUtils.change(path, type) }
}

/** Shares the recording through a chooser; the effect's name goes along as the subject. */
fun shareChangeVoice(context: Context, path: String, change: ChangeType) {
    try {
        val uri = FileProvider.getUriForFile(context, "com.ixravo.voice.fileprovider", File(path))
        val send = Intent(Intent.ACTION_SEND).setType("audio/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_SUBJECT, "变声：${change.label}")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val chooser = Intent.createChooser(send, "分享")
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    } catch (e: Exception) {
        context.toast("分享失败")
    }
}
