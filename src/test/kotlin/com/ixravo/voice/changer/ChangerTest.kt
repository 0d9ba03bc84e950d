/*
 * Tests the voice-changer tab under Robolectric. It covers recording with and without
 * RECORD_AUDIO, the permission explanation, applying and saving a voice effect, text-to-voice
 * output and managing saved voices. ShadowChange replaces ChangeUtils.change, so effects are
 * recorded rather than run. Most tests enter through the home tab as a user does and check each
 * intent before building its activity.
 */
package com.ixravo.voice.changer

import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.app.AlertDialog
import android.content.ContextWrapper
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixravo.voice.R
import com.ixravo.voice.bean.MyVoiceBean
import com.ixravo.voice.dao.DataBaseManager
import com.ixravo.voice.ui.*
import com.ixravo.voice.useServer
import com.ixravo.voice.utils.ChangeUtils
import com.ixravo.voice.waitFor
import com.renlalio.baselibrary.BaseConstant
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit.MILLISECONDS

/** Records what reaches the native voice changer. */
@Implements(ChangeUtils::class)
class ShadowChange {
    companion object {
        var played: Pair<String, Int>? = null
        /**
         * Replaces the real method; it stores the last path and effect type and does nothing else.
         */
        @JvmStatic @Implementation fun change(path: String, type: Int) { played = path to type }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowChange::class])
class ChangerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Runs the main looper with its clock moved forward 50 ms, so short delayed posts also run.
     */
    private fun idle() = ShadowLooper.idleMainLooper(50, MILLISECONDS)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Opens an entry of the 变声器 tab as a user does. */
    private fun <T : Activity> open(id: Int, cls: Class<T>): T {
        useServer()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<ViewPager>(R.id.homeViewPager).currentItem = 1
        home.click(id)
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun recordThenChangeVoice() {
        // With the permission already granted, myInterceptor returns at once and no explanation
        // dialog appears.
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        val rec = open(R.id.changRecord, RecordingActivity::class.java)
        rec.click(R.id.recording)
        val sheet = dialog() as BottomSheetDialog
        val time = sheet.findViewById<TextView>(R.id.timeText)!!
        // The sheet's timer must reach one second; waitFor keeps idling the looper for up to 5
        // seconds of real time.
        assertTrue(waitFor { time.text == "00:01" })
        sheet.findViewById<View>(R.id.stopBtn)!!.performClick()
        val next = shadowOf(rec).nextStartedActivity
        assertEquals(ChangeVoiceActivity::class.java.name, next.component!!.className)
        // Stopping must hand the recorded file to ChangeVoiceActivity under path_key, and that
        // file must exist.
        assertTrue(File(next.getStringExtra("path_key")!!).exists())
    }

    @Test
    fun recordPermissionExplainedThenAsked() {
        val rec = Robolectric.buildActivity(RecordingActivity::class.java).setup().get()
        // Without the permission, the click shows myInterceptor's dialog; refusing resumes with
        // null, so no request is made.
        rec.click(R.id.recording)
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertNull(shadowOf(rec).lastRequestedPermission)
        // Allowing resumes with the XXPermissions instance, so the system request for RECORD_AUDIO
        // follows.
        rec.click(R.id.recording)
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val asked = shadowOf(rec).lastRequestedPermission
        assertArrayEquals(arrayOf(RECORD_AUDIO), asked.requestedPermissions)
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        // The grant and the result (0 is PERMISSION_GRANTED) are fed back by hand before recording
        // can start.
        rec.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        idle()
        assertTrue(dialog() is BottomSheetDialog && dialog().isShowing)
    }

    @Test
    fun changeVoiceSavesWithEffect() {
        // played is static and shared across tests, so it is cleared before this test reads it.
        ShadowChange.played = null
        // The recording file holds the text voice, so the saved copy can be compared with it.
        val path = File(app.filesDir, "r.m4a").apply { writeText("voice") }.path
        val a = Robolectric.buildActivity(ChangeVoiceActivity::class.java, ChangeVoiceActivity.getIntent(app, path)).setup().get()
        a.click(R.id.otherVoice1)
        // The first effect must reach the changer with this exact path and type 1.
        assertTrue(waitFor { ShadowChange.played == path to 1 })
        a.click(R.id.otherVoice3)
        // The third effect opens a dialog instead of being selected, so effect 1 stays chosen.
        assertTrue(dialog().isShowing)
        assertTrue(a.findViewById<View>(R.id.otherVoice1).isSelected)
        assertFalse(a.findViewById<View>(R.id.otherVoice3).isSelected)
        a.click(R.id.changeSave)
        assertEquals("保存成功", toast())
        // single() fails unless exactly one voice was saved; that voice must carry effect type 1
        // and the unchanged content.
        val v = DataBaseManager.getMyVoicePackages().single()
        assertEquals(1, v.type)
        assertEquals("voice", File(v.absolutePath!!).readText())
    }

    @Test
    fun textToVoiceMakesOneWav() {
        // Every media source reports a 1000 ms duration, which becomes the progress bar's max.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val a = open(R.id.changTextToVoice, TextToVoiceActivity::class.java)
        // 130 characters of text, which sets the data size checked below.
        a.findViewById<EditText>(R.id.inputText).setText("声音".repeat(65))
        a.click(R.id.textVoice2)
        val loading = dialog()
        val bar = a.findViewById<ProgressBar>(R.id.playProgress)
        assertTrue(waitFor { bar.max == 1000 } && !loading.isShowing)
        idle()
        assertTrue(waitFor { bar.progress > 0 })
        a.click(R.id.textSaveBtn)
        assertEquals("保存成功", toast())
        val v = DataBaseManager.getMyVoicePackages().single()
        assertEquals(0, v.type)
        val wav = File(v.absolutePath!!).readBytes()
        // Header fields are read at their standard WAV offsets in little-endian order. The byte
        // rate is 16000 × 2 = 32000, so 2560 bytes last 80 ms.
        val h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        // channels, sample rate, byte rate, block align, bits, data size (stand-in: 2560 bytes a character)
        assertEquals(listOf(1, 16000, 32000, 2, 16, 130 * 2560),
            listOf(h.getShort(22).toInt(), h.getInt(24), h.getInt(28), h.getShort(32).toInt(), h.getShort(34).toInt(), h.getInt(40)))
        // The RIFF size counts everything after the first 8 bytes.
        assertEquals("RIFF" to wav.size - 8, String(wav, 0, 4) to h.getInt(4))
        // Picked over the first voice, 度小宇 (speaker 1) both names the file and speaks: the stand-in's
        // first tone is then 248 Hz (208 Hz + 40 Hz a speaker), 39 zero crossings in its 80 ms.
        assertTrue(v.fileName!!.endsWith("_度小宇.wav"))
        // 1280 samples are 80 ms at 16 kHz, starting after the 44-byte header; each sample is
        // reduced to its sign, and zipWithNext counts the sign changes.
        val tone = (0 until 1280).map { h.getShort(44 + 2 * it) >= 0 }
        assertEquals(39, tone.zipWithNext().count { it.first != it.second })
    }

    @Test
    fun textToVoiceNeedsTextAndVip() {
        val a = Robolectric.buildActivity(TextToVoiceActivity::class.java).setup().get()
        // Without text, the first voice only shows a toast and opens no dialog.
        a.click(R.id.textVoice1)
        assertEquals("请输入文字", toast())
        assertNull(dialog())
        a.click(R.id.textVoice4)
        // The fourth voice opens a dialog and stays unselected.
        assertTrue(dialog().isShowing)
        assertFalse(a.findViewById<View>(R.id.textVoice4).isSelected)
    }

    @Test
    fun myVoicesRenameExportDelete() {
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE")
        val dir = File(app.filesDir, "mine").apply { mkdirs() }
        // Two saved voices: a.wav of type 0 and b.m4a of type 1, each file holding its own name.
        listOf("a.wav" to 0, "b.m4a" to 1).forEach { (n, t) ->
            DataBaseManager.addMyCollection(MyVoiceBean(File(dir, n).apply { writeText(n) }.path, n, t))
        }
        val act = open(R.id.changMyVoice, MyVoiceActivity::class.java)
        val rv = act.findViewById<RecyclerView>(R.id.myvoiceRecyclerView)
        fun row(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
        fun tap(i: Int, id: Int) = row(i).findViewById<View>(id).performClick().also { idle() }
        fun names() = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.myVoiceName).text.toString() }
        assertEquals(listOf("a.wav", "b.m4a"), names())
        tap(0, R.id.myVoiceRename)
        val d = dialog()
        val edit = d.findViewById<EditText>(R.id.renameEdit)
        // A name already used by another voice is refused, and the dialog stays open.
        edit.setText("b.m4a")
        d.findViewById<View>(R.id.renameSure).performClick()
        assertTrue(d.isShowing)
        edit.setText("c.wav")
        d.findViewById<View>(R.id.renameSure).performClick()
        idle()
        assertFalse(d.isShowing)
        assertEquals(listOf("c.wav", "b.m4a"), names())
        // The rename must also rename the file on disk.
        assertEquals(listOf("b.m4a", "c.wav"), dir.list()!!.sorted())
        // Exporting the same voice twice must not overwrite: the second copy gets a (2) suffix.
        repeat(2) {
            tap(0, R.id.myVoiceSave)
            (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        }
        val music = File(Environment.getExternalStorageDirectory(), "Music/我的语音")
        assertEquals(listOf("c(2).wav", "c.wav"), music.list()!!.sorted())
        tap(1, R.id.myVoiceSave)
        // The m4a voice cannot be exported and only gets a toast.
        assertEquals("该文件暂不支持导出", toast())
        tap(1, R.id.myVoiceDelete)
        // Deleting removes the row at once and, as the reload below shows, the database entry too.
        assertEquals(listOf("c.wav"), names())
        BaseConstant.context = ContextWrapper(app) // DataBaseManager reloads from the database
        assertEquals(listOf("c.wav"), DataBaseManager.getMyVoicePackages().map { it.fileName })
    }
}
