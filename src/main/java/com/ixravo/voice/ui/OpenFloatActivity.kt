/*
 * Shows two demo videos with play and pause toggles, and a button that leads the user to grant the
 * overlay permission. The companion object fetches each video once into a cache folder and hands
 * its local path back through callbacks, which load it into a video view on the UI thread. The
 * activity keeps both pending calls so it can cancel them in onDestroy. Once the permission is
 * granted, the activity returns RESULT_OK and closes.
 */
package com.ixravo.voice.ui

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.ixravo.voice.R
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.network.OkHttpUtil

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_open_float.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class OpenFloatActivity : AppCompatActivity(R.layout.activity_open_float) {

    companion object {
        /**
         * Created on first use under the app cache directory, so the system may clear downloaded
         * videos at any time.
         */
        private val dir by lazy {
            File(BaseConstant.context.cacheDir, "voide").apply {
                if (!exists()) {
                    mkdirs()
                }
            }
        }

        /**
         * A getter, so the address is rebuilt from BaseConstant.videoUrl on every read.
         */
        private val url1 get() =
            "${BaseConstant.videoUrl}/Screenrecorder-2021-02-04-20-15-53-972.mov?versionId=VERSION_ID_1"

        private val url2 get() =
            "${BaseConstant.videoUrl}/Screenrecorder-2021-02-05-15-23-57-756.mov?versionId=VERSION_ID_2"

        // Uses the cached copy when present, otherwise downloads it into the cache directory.
        private fun downVideo(url: String, success: (String) -> Unit, fail: () -> Unit): Call? {
            val request = Request.Builder().url(url).build()
            // Keeps only the last path segment without the query, e.g. ".../b.mov?versionId=x"
            // becomes "b.mov"; URLs differing only in their query therefore share one cache file.
            val fileName = url.substringAfterLast('/').substringBefore('?')
            val file = File(dir, fileName)
            // On a cache hit, success runs right away on the caller's thread and no call is
            // returned, so the caller's field stays null.
            if (file.exists()) {
                success(file.absolutePath)
                return null
            }
            try {
                // One 8 KB buffer per download, used only by that call's response.
                val buffer = ByteArray(1024 * 8)
                return OkHttpUtil.okHttpClient.newCall(request).apply {
                    enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            fail()
                        }

                        // OkHttp calls this on a background thread, so callers must switch to the
                        // UI thread before touching views.
                        // An error status or a read cut off leaves no file, so a later launch
                        // downloads again instead of reusing it.
                        override fun onResponse(call: Call, response: Response) {
                            val body = response.body
                            if (!response.isSuccessful) {
                                response.close()
                                fail()
                                return
                            }
                            try {
                                if (body != null) {
                                    body.byteStream().use { input ->
                                        file.outputStream().use { out ->
                                            var length: Int
                                            while (input.read(buffer).also { length = it } != -1) {
                                                out.write(buffer, 0, length)
                                            }
                                        }
                                    }

                                }
                            } catch (e: IOException) {
                                file.delete()
                                fail()
                                return
                            }
                            success(file.absolutePath)
                        }

                    })
                }
            } catch (e: Exception) {
                // Any exception while creating or queuing the call removes the partial file,
                // reports failure and returns no call.
                file.delete()
                fail()
                return null
            }
        }
    }

    /**
     * Held only so onDestroy can cancel a download still in progress; null after a cache hit or a
     * setup failure.
     */
    private var call1: Call? = null
    private var call2: Call? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // INVISIBLE hides the button but keeps its space in the layout. Below Android O no overlay
        // permission is needed, so the button is never shown there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Settings.canDrawOverlays(this)) {
            openFloat.visibility = View.INVISIBLE
        }

        // The failure callback is empty, so a failed download leaves this view without a video.
        call1 = downVideo(url1, {
            runOnUiThread {
                chatSoftware.setVideoPath(it)
                // Seeking to 1 ms shows a first frame instead of a blank view.
                chatSoftware.seekTo(1)
            }
        }, {
        })

        call2 = downVideo(url2, {
            runOnUiThread {
                gameSoftware.setVideoPath(it)
                gameSoftware.seekTo(1)
            }
        }, {
        })

        // Each tap flips the selected state and plays when selected, pauses otherwise.
        chatPlayAction.setOnClickListener { v ->
            v.isSelected = !v.isSelected
            if (v.isSelected) {
                chatSoftware.start()
            } else {
                chatSoftware.pause()
            }
        }
        gamePlayAction.setOnClickListener { v ->
            v.isSelected = !v.isSelected
            if (v.isSelected) {
                gameSoftware.start()
            } else {
                gameSoftware.pause()
            }
        }

        openFloat.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The dialog appears only while the permission is missing. It cannot be dismissed
                // by tapping outside, so the user must pick a button.
                if (!Settings.canDrawOverlays(this)) {
                    AlertDialog.Builder(this).setMessage("打开悬浮窗需要先开启权限\n现在去开启权限？")
                        .setPositiveButton("是") { _, _ ->
                            startActivityForResult(
                                Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:$packageName")
                                ), 0
                            )
                        }
                        .setNegativeButton("否") { _, _ ->
                        }
                        .setCancelable(false)
                        .show()
                }
            }
        }

        // Scrolls back to the top after 200 ms, once the layout has settled. The ?. skips this
        // when courseScroll is null.
        BaseConstant.mainHandler.postDelayed({
            courseScroll?.scrollTo(0, 0)
        }, 200)
    }

    override fun onResume() {
        super.onResume()
        try {
            // Seeks again on return to show the first frame. Any exception is only printed.
            gameSoftware.seekTo(1)
            chatSoftware.seekTo(1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores the request and result codes and checks the permission directly, since the
        // settings screen reports no useful result. Without the grant, the activity stays open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Settings.canDrawOverlays(this)) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops unfinished downloads so their callbacks do not reach destroyed views. A cancelled
        // call reports through onFailure, whose handler here does nothing.
        call1?.cancel()
        call2?.cancel()
    }

}
