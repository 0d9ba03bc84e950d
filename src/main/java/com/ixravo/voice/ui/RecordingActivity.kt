/*
 * A screen where the user picks a voice-change type from a grid and records audio. Tapping the
 * record area asks for the RECORD_AUDIO permission. Once it is granted, a bottom-sheet dialog
 * opens; showing it starts recording through RecordingViewModel and a one-second timer that shows
 * the elapsed time. The stop button stops recording, opens ChangeVoiceActivity with the recorded
 * file path and closes the dialog. Starting a new recording deletes the previous file, and the
 * latest file is deleted when the activity is destroyed.
 */
package com.ixravo.voice.ui

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.gridlayout.widget.GridLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.ixravo.voice.R
import com.ixravo.voice.model.RecordingViewModel
import com.ixravo.voice.utils.ChangeType
import com.ixravo.voice.utils.forEach
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hjq.permissions.XXPermissions
import com.renlalio.baselibrary.utils.myInterceptor
import java.io.File
import java.text.NumberFormat
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch

/**
 * 录制界面
 */
class RecordingActivity : AppCompatActivity(R.layout.activity_recording) {
    /**
     * Created on first access and scoped to this activity's ViewModelStore, so it lasts across
     * configuration changes.
     */
    private val recordingViewModel by lazy {
        ViewModelProvider(this).get(RecordingViewModel::class.java)
    }

    /** 当前变声类型 */
    private var currentChange = ChangeType.zhengchang

    /** 当前录制文件位置 */
    private var currentVoicePath: String? = null

    /** 录制对话框 */
    internal val recordingDialog by lazy {
        // Built once on first use and reused for every show; with setCancelable(false), back
        // presses and outside touches don't close it, so the stop button is the dismiss path here.
        BottomSheetDialog(this).apply {
            setCancelable(false)
            setContentView(R.layout.dialog_recording)
            val speakView: ImageView? = findViewById(R.id.speakView)
            val timeText: TextView? = findViewById(R.id.timeText)
            val stopBtn: TextView? = findViewById(R.id.stopBtn)
            // timerTask is replaced on each show, while the single Timer and its thread serve the
            // dialog for its whole life.
            var timerTask: TimerTask? = null
            val timer = Timer()
            // The dialog may be shown again, so its timer thread ends with the activity.
            lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) timer.cancel()
            })
            // Stopping first lets stopRecorder hand the finished file to ChangeVoiceActivity;
            // cancelling the task ends the ticks before dismiss resets the animation.
            stopBtn?.setOnClickListener {
                stopRecorder()
                timerTask?.cancel()
                dismiss()
            }
            setOnShowListener {
                startRecorder()
                (speakView?.drawable as? AnimationDrawable)?.start()
                // The count restarts at zero on each show; for example, 75 seconds gives 75 / 60 =
                // 1 and 75 % 60 = 15, shown as "01:15" because of two minimum integer digits.
                var time = 0
                val format = NumberFormat.getNumberInstance().apply { minimumIntegerDigits = 2 }
                timerTask = object : TimerTask() {
                    override fun run() {
                        // TimerTask.run executes on the Timer's own thread, so the text update is
                        // posted to the UI thread with this tick's value.
                        val shown = time
                        runOnUiThread {
                            timeText?.text = "${format.format(shown / 60)}:${format.format(shown % 60)}"
                        }
                        time++
                    }
                }
                // The zero delay shows "00:00" at once, then one tick follows every 1000 ms.
                timer.schedule(timerTask!!, 0, 1000)
            }
            setOnDismissListener {
                (speakView?.drawable as? AnimationDrawable)?.apply {
                    stop()
                    // Returning to frame 0 makes the next show start the animation from its first
                    // image.
                    selectDrawable(0)
                }
            }
        }
    }

    /**
     * 切换当前变声类型
     *
     * @param change 变声类型
     */
    private fun setCurrentChange(change: ChangeType) {
        // Choosing the already selected type does nothing, and no views are touched once the
        // activity is finishing.
        if (currentChange == change) return
        if (isFinishing) return
        currentChange = change
        // Every child of the grid is cleared before one is marked; the when is an expression, so
        // each ChangeType needs its own branch and view.
        findViewById<GridLayout>(R.id.recordingGridLayout).forEach { it.isSelected = false }
        when (currentChange) {
            ChangeType.zhengchang -> findViewById<LinearLayout>(R.id.originalVoice)
            ChangeType.luoli -> findViewById<LinearLayout>(R.id.otherVoice1)
            ChangeType.dashu -> findViewById<LinearLayout>(R.id.otherVoice2)
            ChangeType.jingsong -> findViewById<LinearLayout>(R.id.otherVoice3)
            ChangeType.gaoguai -> findViewById<LinearLayout>(R.id.otherVoice4)
            ChangeType.kongling -> findViewById<LinearLayout>(R.id.otherVoice5)
        }.isSelected = true
    }

    /** 开始录制 */
    private fun startRecorder() {
        // The earlier recording's file is removed before the view model supplies a new path.
        currentVoicePath?.let { File(it).delete() }
        currentVoicePath = recordingViewModel.startRecorder()
    }

    /** 停止录制 */
    private fun stopRecorder() {
        recordingViewModel.stopRecorder()
        // ChangeVoiceActivity opens only when a recording path exists.
        currentVoicePath?.let { startActivity(ChangeVoiceActivity.getIntent(this, it)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initListener()
    }

    /** 初始化监听器 */
    private fun initListener() {
        findViewById<ConstraintLayout>(R.id.recording).setOnClickListener {
            // If myInterceptor returns null, no permission request is made and the dialog does not
            // open; it opens only when all requested permissions are granted.
            lifecycleScope.launch {
                XXPermissions.with(this@RecordingActivity)
                    .permission("android.permission.RECORD_AUDIO")
                    .myInterceptor(this@RecordingActivity, listOf("android.permission.RECORD_AUDIO"), "该功能需要录制声音，录制声音需要录音机权限，是否允许应用申请？")
                    ?.request { _, all ->
                        if (all) recordingDialog.show()
                    }
            }
        }
        // Marked at start to match the default zhengchang value of currentChange.
        findViewById<LinearLayout>(R.id.originalVoice).apply {
            isSelected = true
            setOnClickListener { setCurrentChange(ChangeType.zhengchang) }
        }
        findViewById<LinearLayout>(R.id.otherVoice1).setOnClickListener { setCurrentChange(ChangeType.luoli) }
        findViewById<LinearLayout>(R.id.otherVoice2).setOnClickListener { setCurrentChange(ChangeType.dashu) }
        findViewById<LinearLayout>(R.id.otherVoice3).setOnClickListener { setCurrentChange(ChangeType.jingsong) }
        findViewById<LinearLayout>(R.id.otherVoice4).setOnClickListener { setCurrentChange(ChangeType.gaoguai) }
        findViewById<LinearLayout>(R.id.otherVoice5).setOnClickListener { setCurrentChange(ChangeType.kongling) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The latest recording file is removed along with the activity.
        currentVoicePath?.let { File(it).delete() }
    }
}
