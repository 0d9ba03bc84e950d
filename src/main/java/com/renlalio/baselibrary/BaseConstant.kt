package com.renlalio.baselibrary

import android.content.Context
import android.os.Handler
import android.os.Looper

/** App-wide settings, filled by VoiceApplication.onCreate. */
object BaseConstant {
    lateinit var context: Context

    /** Distribution channel; "_huawei" hides QQ/WeChat login and the exit ad. */
    var channel: String = "_official"

    val mainHandler = Handler(Looper.getMainLooper())

    /** The only source of the server address (tests and the start command point it at the stand-in). */
    var serverUrl: String = "http://203.0.113.10:8080"

    /** Host of the float course videos (OpenFloatActivity); tests and the start command point it at the stand-in. */
    var videoUrl: String = "https://videos.example"
}
