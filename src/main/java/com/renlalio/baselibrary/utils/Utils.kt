/*
 * Small helpers for toasts that work from any thread, info logging, MD5 hex digests and
 * dp-to-pixel conversion.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import android.content.res.Resources
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.renlalio.baselibrary.BaseConstant
import java.security.MessageDigest

/** Short toast; posted to the main thread when called elsewhere. */
fun Any.toast(context: Context, msg: String) {
    val show = Runnable { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    // Toast needs a looper thread, so calls from other threads are posted to
    // BaseConstant.mainHandler.
    if (Looper.myLooper() == Looper.getMainLooper()) show.run() else BaseConstant.mainHandler.post(show)
}

fun Context.toast(msg: String) = toast(this, msg)

fun Any.iLog(msg: String, tag: String = "voice") {
    Log.i(tag, msg)
}

@JvmName("iLogFor")
fun Any.iLog(obj: Any, msg: String, tag: String = "voice") {
    Log.i(tag, "${obj.javaClass.simpleName}: $msg")
}

/** 32-character lower-case hex MD5 of the UTF-8 bytes. */
fun String.toMd5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/**
 * Adding 0.5 before truncating rounds to the nearest pixel: 3f at density 1.5 gives 4.5 + 0.5 =
 * 5.0, so 5.
 */
fun Float.dp2Px(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
