/*
 * Gets a voice file onto local storage, then plays or shares it. withFile runs localFile on a new
 * thread and posts the File back to the main handler, or null on any error. localFile checks that
 * a local path exists, or downloads an http URL into the cache at most once. shareVoice and
 * playAndDowning do their work in that main-thread callback, and the Fragment overloads only
 * supply requireContext().
 */
package com.ixravo.voice.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.ixravo.voice.voice.VoiceManager
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.network.OkHttpUtil
import com.renlalio.baselibrary.utils.toMd5
import com.renlalio.baselibrary.utils.toast
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread
import okhttp3.Request

/** A local path as it is; an http URL downloaded once into the cache. Blocking: call off the main thread. */
private fun localFile(context: Context, path: String): File {
    // Any path not starting with "http" is treated as a local file and must already exist. https
    // URLs also start with "http", so they take the download route.
    if (!path.startsWith("http")) return File(path).takeIf { it.exists() } ?: throw IOException("no file $path")
    // The cache name is the MD5 of the whole URL plus its last segment without the query. For
    // example, ".../a/b.mp3?x=1" becomes "<md5>_b.mp3", so two URLs ending in the same name don't
    // share a file.
    val file = File(context.cacheDir, path.toMd5() + "_" + path.substringAfterLast('/').substringBefore('?'))
    if (!file.exists()) {
        // The download goes to a .part file and is renamed afterwards, so the final name appears
        // only after the copy finished. That lets the exists() check above reuse it.
        val tmp = File(file.path + ".part")
        OkHttpUtil.okHttpClient.newCall(Request.Builder().url(path).build()).execute().use { r ->
            val body = r.body
            if (!r.isSuccessful || body == null) throw IOException("HTTP ${r.code}")
            tmp.outputStream().use { body.byteStream().copyTo(it) }
        }
        tmp.renameTo(file)
    }
    return file
}

/** Fetches [path] on a worker thread, then hands the file (null on failure) to [use] on the main thread. */
private fun withFile(context: Context, path: String?, use: (File?) -> Unit) {
    thread {
        // A null path makes !! throw, and the catch turns that into a null file like any other
        // failure.
        val file = try { localFile(context, path!!) } catch (e: Exception) { null }
        // use always runs on the main thread, so it may touch views and start activities.
        BaseConstant.mainHandler.post { use(file) }
    }
}

fun shareVoice(context: Context, path: String?) = withFile(context, path) { file ->
    if (file == null) return@withFile context.toast("文件获取失败")
    val send = Intent(Intent.ACTION_SEND).setType("audio/*")
        .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.ixravo.voice.fileprovider", file))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    val chooser = Intent.createChooser(send, "分享语音")
    // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
    if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(chooser)
}

fun Fragment.shareVoice(path: String?) {
    shareVoice(requireContext(), path)
}

fun playAndDowning(context: Context, url: String?, onStart: () -> Unit, onStop: () -> Unit) = withFile(context, url) { file ->
    if (file == null) {
        context.toast("语音下载失败")
        // onStop also runs on failure, so the caller shows its stopped state even though playback
        // never began.
        onStop()
    } else VoiceManager.play(file.absolutePath, onStart, onStop)
}

fun Fragment.playAndDowning(url: String?, onStart: () -> Unit, onStop: () -> Unit) {
    playAndDowning(requireContext(), url, onStart, onStop)
}
