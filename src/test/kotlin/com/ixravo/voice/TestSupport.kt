package com.ixravo.voice

import com.renlalio.baselibrary.BaseConstant
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import stubserver.VoiceServer
import java.util.concurrent.TimeUnit

/** One server stand-in per test JVM; accounts made by one test stay for the next. */
object TestServer {
    val server: VoiceServer by lazy { VoiceServer.start(0) }
    val url: String by lazy { "http://127.0.0.1:" + server.port() }
}

fun useServer() {
    BaseConstant.serverUrl = TestServer.url
    BaseConstant.videoUrl = TestServer.url
}

/** Runs the main looper until [cond] holds (OkHttp answers arrive on other threads). */
fun waitFor(timeoutMs: Long = 5000, cond: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        if (cond()) return true
        Thread.sleep(20)
    }
    ShadowLooper.idleMainLooper()
    return cond()
}

/** A load-more that fails (no server), then the server is back. */
fun SmartRefreshLayout.failLoadMore() {
    BaseConstant.serverUrl = "http://127.0.0.1:9"
    assertTrue(autoLoadMore())
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    assertTrue(waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); state == RefreshState.None })
    useServer()
}
