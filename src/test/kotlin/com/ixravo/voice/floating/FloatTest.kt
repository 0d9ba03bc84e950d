/*
 * Tests the floating windows and the float tutorial screen under Robolectric. floats lists the
 * FloatView instances the shadow window manager holds, click presses a view in the most recently
 * added one and runs the looper, and touch sends raw MotionEvents. floatWindow turns the float on
 * from the My tab and walks through every panel; positionStaysOnScreen checks clamping and
 * dragging; floatCourse covers the video downloads and the overlay permission. The logged-in user
 * and a system property are process-wide, so reset clears both after each test.
 */
package com.ixravo.voice.floating

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Point
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.ixravo.voice.*
import com.ixravo.voice.bean.MyVoiceBean
import com.ixravo.voice.dao.DataBaseManager
import com.ixravo.voice.floatview.*
import com.ixravo.voice.ui.HomeActivity
import com.ixravo.voice.ui.OpenFloatActivity
import com.ixravo.voice.voice.VoiceManager
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.network.OkHttpUtil
import com.renlalio.baselibrary.utils.SPUtil
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_open_float.*
import kotlinx.android.synthetic.main.float_my_voice.view.*
import kotlinx.android.synthetic.main.fragment_my.*
import org.junit.After
import org.junit.Before
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*
import org.robolectric.shadows.util.DataSource
import stubserver.VoiceServer
import java.io.File
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class FloatTest {
    /**
     * Views are listed in the order they were added, so last() is the newest float.
     */
    private fun floats(a: Activity) = Shadow.extract<ShadowWindowManagerImpl>(a.windowManager).views.filterIsInstance<FloatView>()
    private fun click(a: Activity, id: Int) {
        floats(a).last().findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }
    /**
     * Each pair is a MotionEvent action code (0 down, 1 up, 2 move) and an x position; y is always
     * 100.
     */
    private fun touch(v: View, vararg acts: Pair<Int, Float>) =
        acts.forEach { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, it.first, it.second, 100f, 0)) }

    // Robolectric's opt-in for activities with their own (visual) context, as on Android: FloatView reads context.display.
    @Before
    fun visual() { System.setProperty("robolectric.createActivityContexts", "true") }

    /**
     * Clears the opt-in property and sets the stored user info to an empty string, so neither
     * leaks into the next test.
     */
    @After
    fun reset() {
        System.clearProperty("robolectric.createActivityContexts")
        LoginBean.updateUserInfo("")
    }

    @Test
    fun floatWindow() {
        useServer()
        LoginBean.updateUserInfo("{\"id\":1,\"phone\":\"1\",\"vip\":1}")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Record-audio and overlay drawing are granted before the activity starts, so the
        // assertions after the switch click expect the float at once, with no permission request.
        ShadowSettings.setCanDrawOverlays(true)
        val wav = File(app.cacheDir, "v.wav").apply { writeText("x") }
        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it; 800 ms is the duration that is later checked through VoiceManager.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.path), ShadowMediaPlayer.MediaInfo(800, 0))
        DataBaseManager.addMyCollection(MyVoiceBean(wav.path, "v.wav", 0))
        val a = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The page whose views include myFloatSwitch; idling lets it come up before the click.
        a.homeViewPager.currentItem = 2
        ShadowLooper.idleMainLooper()
        a.myFloatSwitch.performClick()
        ShadowLooper.idleMainLooper()
        val bubble = floats(a).single() as EntranceFloatView
        assertTrue(bubble.isAttachedToWindow)
        // Switching on must also start FrontService; setupService then creates it, and it must
        // have posted a foreground notification.
        assertEquals(FrontService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertNotNull(shadowOf(Robolectric.setupService(FrontService::class.java)).lastForegroundNotification)
        // A down and an up at the same x form a tap: the home float must open on top and the
        // bubble must be hidden.
        touch(bubble, 0 to 10f, 1 to 10f)
        assertTrue(floats(a).last() is HomeFloatView)
        assertEquals(View.GONE, bubble.visibility)
        click(a, R.id.floatHomeDelay)
        click(a, R.id.delayTime1)
        click(a, R.id.floatDelayGoBack)
        // After delayTime1 is picked, the stored DELAY_TIME_s must be 2; the 3 given here is only
        // the default returned when nothing is stored.
        assertEquals(2, SPUtil.getInstance().getInt("DELAY_TIME_s", 3))
        click(a, R.id.floatMyVoice)
        val panel = floats(a).last() as MyVoiceFloatView
        // The status must first show the 2-second countdown, and playing must begin no sooner than
        // 1900 ms after the click, a margin under that delay.
        val t0 = System.currentTimeMillis()
        panel.floatPanelList.getChildAt(0).performClick()
        assertTrue(waitFor { panel.floatPanelStatus.text == "2秒后播放" })
        // The longer timeout covers the delay before playback starts.
        assertTrue(waitFor(8000) { panel.floatPanelStatus.text == "播放：v.wav" })
        assertTrue(System.currentTimeMillis() - t0 >= 1900)
        assertTrue(waitFor { VoiceManager.getDuration() == 800 })
        click(a, R.id.floatPanelGoBack)
        assertTrue(floats(a).last() is HomeFloatView)
        // Each remaining home button must open its own panel class, and going back must return to
        // the home float before the next button is tried.
        for ((id, cls) in listOf(R.id.floatMyCollect to VoiceItemFloatView::class,
                R.id.floatMyPackageCollect to VoicePackageFloatView::class, R.id.playState to RecordFloatView::class)) {
            click(a, id)
            assertTrue(cls.isInstance(floats(a).last()))
            click(a, R.id.floatPanelGoBack)
        }
        // Switching off must remove every float, detach the bubble and stop FrontService.
        a.myFloatSwitch.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(floats(a).isEmpty())
        assertFalse(bubble.isAttachedToWindow)
        assertEquals(FrontService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // VoiceManager is called statically, so playback is stopped here rather than left running
        // into later tests.
        VoiceManager.stop()
    }

    @Test
    fun positionStaysOnScreen() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val v = EntranceFloatView(a)
        val p = Point().also { a.display!!.getRealSize(it) }
        // The setters clamp: -5 becomes 0, and 99999 becomes the real screen size minus the view's
        // size, which keeps the whole view on screen.
        v.currentX = -5
        v.currentY = -5
        assertEquals(0 to 0, v.currentX to v.currentY)
        v.currentX = 99999
        v.currentY = 99999
        assertEquals(p.x - v.viewWidth to p.y - v.viewHeight, v.currentX to v.currentY)
        FloatManager.showFloat(a)
        val b = floats(a).single()
        // Down at x 100, then a move and an up at -999: the drag must stop at x 0, and no second
        // float may appear.
        touch(b, 0 to 100f, 2 to -999f, 1 to -999f)
        assertEquals(0, (b.layoutParams as WindowManager.LayoutParams).x)
        assertEquals(1, floats(a).size)
        // Removes the float that showFloat added, so it does not carry over into later tests.
        FloatManager.dismissFloat()
    }

    @Test
    fun floatCourse() {
        val app = RuntimeEnvironment.getApplication()
        // A download cut off mid-way leaves no file in the cache, so the next start downloads again.
        val cut = ServerSocket(0)
        // Each connection gets a 200 header promising 1000 bytes but only 3 arrive before the
        // socket closes, so every download ends short; runCatching ends the loop once cut is
        // closed.
        thread(isDaemon = true) { runCatching { while (true) cut.accept().use {
            it.getInputStream().read(ByteArray(4096))
            it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\ncut".toByteArray())
        } } }
        // The video downloads are pointed at the cutting socket.
        BaseConstant.videoUrl = "http://127.0.0.1:${cut.localPort}"
        Robolectric.buildActivity(OpenFloatActivity::class.java).setup()
        // No running OkHttp calls means the cut downloads have ended before the cache is checked.
        assertTrue(waitFor { OkHttpUtil.okHttpClient.dispatcher.runningCallsCount() == 0 })
        cut.close()
        assertTrue(VoiceServer.VIDEOS.none { File(app.cacheDir, "voide/$it").exists() })
        useServer()
        val a = Robolectric.buildActivity(OpenFloatActivity::class.java).setup().get()
        // ShadowVideoView records the path and the play state each view is given; both are read
        // below.
        val video = Shadow.extract<ShadowVideoView>(a.chatSoftware)
        val game = Shadow.extract<ShadowVideoView>(a.gameSoftware)
        // Fresh install: both videos come from the host (the stand-in) into the cache, each on its own view.
        assertTrue(waitFor { video.videoPath != null && game.videoPath != null })
        // Sorted names pair with chat first, then game, so the chat view must get the
        // alphabetically first video.
        listOf(video, game).zip(VoiceServer.VIDEOS.sorted()).forEach { (v, name) ->
            assertEquals(File(app.cacheDir, "voide/$name").absolutePath, v.videoPath)
            assertArrayEquals(VoiceServer::class.java.getResourceAsStream(name)!!.readBytes(), File(v.videoPath).readBytes())
        }
        // The chat play action toggles between start and pause; starting the game video must also
        // pause the chat video.
        a.chatPlayAction.performClick()
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        a.chatPlayAction.performClick()
        assertEquals(ShadowVideoView.PAUSE, video.currentVideoState)
        a.gamePlayAction.performClick()
        assertEquals(ShadowVideoView.START to ShadowVideoView.PAUSE, game.currentVideoState to video.currentVideoState)
        assertEquals(View.VISIBLE, a.openFloat.visibility)
        a.openFloat.performClick()
        // Confirming the dialog must request the overlay-permission settings screen for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, req.intent.action)
        ShadowSettings.setCanDrawOverlays(true)
        // The result arrives as cancelled, but canDrawOverlays is now true, and the activity must
        // still finish with RESULT_OK, so it goes by the permission check rather than the result
        // code.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_CANCELED, null)
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }
}
