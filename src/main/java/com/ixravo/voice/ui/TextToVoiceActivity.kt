/*
 * Turns typed text into speech in a chosen voice, plays it with a progress bar, and lets the user
 * save the audio to their collection or share it. Tapping a voice button runs setCurrentVoice,
 * which asks the view model to synthesize the text; on success the resulting file is stored in
 * path and played. Save, share and replay all read path, so they work only after a successful
 * synthesis. Playback goes through VoiceManager, and one shared Timer polls its position every 100
 * ms through at most one TimerTask at a time. The third and fourth voices require VIP and
 * otherwise open a prompt.
 */
package com.ixravo.voice.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.ixravo.voice.R
import com.ixravo.voice.bean.MyVoiceBean
import com.ixravo.voice.dao.DataBaseManager
import com.ixravo.voice.model.TextToVoiceViewModel
import com.ixravo.voice.utils.forEach
import com.ixravo.voice.utils.shareVoice
import com.ixravo.voice.voice.BaiduVoiceType
import com.ixravo.voice.voice.MyVoiceManager
import com.ixravo.voice.voice.VoiceManager
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.utils.toast
import kotlinx.android.synthetic.main.activity_text_to_voice.*
import java.io.File
import java.util.Timer
import java.util.TimerTask

class TextToVoiceActivity : AppCompatActivity(R.layout.activity_text_to_voice) {

    private val textToVoiceViewModel: TextToVoiceViewModel by lazy {
        ViewModelProvider(this)[TextToVoiceViewModel::class.java]
    }

    /**
     * Shown when a non-VIP user taps the third or fourth voice; the positive button opens the
     * membership screen.
     */
    private val openVipDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
            .setMessage("该声音必须开通VIP才能够使用")
            .setPositiveButton("去开通") { dialog, _ ->
                startActivity(Intent(this, OpenMemberActivity::class.java))
                dialog.dismiss()
            }
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .create()

    }

    /**
     * One timer thread shared by every progress task; once cancelled in onDestroy it cannot
     * schedule again.
     */
    private val timer = Timer()
    /**
     * Non-null while a polling task is scheduled; updateProgress checks it so a second task is
     * never added.
     */
    private var timerTask: TimerTask? = null


    /**
     * Decides which voice button is highlighted; it changes only when the input text is non-empty.
     */
    private var currentVoice = BaiduVoiceType.voice1

    /**
     * Does nothing while the activity is finishing; with empty input it only shows a toast and
     * leaves the voice and highlight unchanged.
     */
    private fun setCurrentVoice(value: BaiduVoiceType) {
        if (isFinishing) {
            return
        }
        val text=inputText.text.toString()
        if(text.isNotEmpty()){
            loadingDialog.show()
            textToVoiceViewModel.setType(value)
            // The callbacks may run off the main thread, so both switch to the UI thread before
            // touching the dialog or views; on success the new file plays and becomes path.
            textToVoiceViewModel.synthesizeText(text, {
                runOnUiThread {
                    loadingDialog.dismiss()
                    play(it)
                    path = it
                }
            }) {
                runOnUiThread {
                    loadingDialog.dismiss()
                    toast("合成失败")
                }
            }

            // The voice and highlight change right away, before synthesis reports back, so they
            // switch even if synthesis fails.
            currentVoice = value
            textGridLayout.forEach {
                it.isSelected = false
            }
            when (currentVoice) {
                BaiduVoiceType.voice1 -> textVoice1.isSelected = true
                BaiduVoiceType.voice2 -> textVoice2.isSelected = true
                BaiduVoiceType.voice3 -> textVoice3.isSelected = true
                BaiduVoiceType.voice4 -> textVoice4.isSelected = true
            }
        }else{
            toast("请输入文字")
        }

    }


    /**
     * Empty until the first successful synthesis; save and share refuse to act while it is empty.
     */
    private var path = ""

    private val loadingDialog by lazy {
        LoadingDialog(this)
            .setTitleText("合成中...")
            .setCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initListener()
    }

    private fun initListener() {

        textSaveBtn.setOnClickListener {
            if (path.isEmpty()) {
                toast("路径为空")
                return@setOnClickListener
            }
            // The returned path names the stored copy, and its absolute path and file name go into
            // the collection record.
            val file = File(MyVoiceManager.saveTextToVoice(File(path)))
            DataBaseManager.addMyCollection(
                MyVoiceBean(
                    file.absolutePath,
                    file.name,
                    0
                )
            )
            toast("保存成功")
        }

        textShareBtn.setOnClickListener {
            if (path.isEmpty()) {
                toast("路径为空")
                return@setOnClickListener
            }
            shareVoice(this, path)
        }

        playBtn.setOnClickListener {
            // Selected means the user wants playback: a positive position resumes paused audio,
            // while at position 0 the last synthesized file starts, or the toggle reverts if
            // nothing has been synthesized.
            it.isSelected = !it.isSelected
            if (!it.isSelected) {
                VoiceManager.pause()
            } else {
                if (VoiceManager.currentPosition() > 0) {
                    VoiceManager.start()
                    updateProgress()
                } else {
                    if (path.isNotEmpty()) {
                        play(path)
                    } else {
                        it.isSelected = false
                    }
                }

            }
        }

        textVoice1.setOnClickListener {
            setCurrentVoice(BaiduVoiceType.voice1)
        }

        textVoice2.setOnClickListener {
            setCurrentVoice(BaiduVoiceType.voice2)
        }

        textVoice3.setOnClickListener {
            if(LoginBean.isVip()){
                setCurrentVoice(BaiduVoiceType.voice3)
            }else{
                openVipDialog.show()
            }

        }

        textVoice4.setOnClickListener {
            if(LoginBean.isVip()){
                setCurrentVoice(BaiduVoiceType.voice4)
            }else{
                openVipDialog.show()
            }
        }
    }


    /**
     * Shows the save and share buttons, then plays; the first callback starts progress polling,
     * and the second resets the bar and button and clears timerTask so later playback can schedule
     * a fresh task.
     */
    private fun play(path: String) {
        textSaveBtn.visibility = View.VISIBLE
        textShareBtn.visibility = View.VISIBLE
        VoiceManager.play(
            path, {
                updateProgress()
            }, {
                playProgress.progress = 0
                playBtn.isSelected = false

                timerTask?.cancel()
                timerTask = null
            }
        )
    }


    /**
     * Refreshes the bar's maximum from the duration on every call but schedules a task only when
     * none is pending; it runs at once and then every 100 ms.
     */
    private fun updateProgress() {
        playProgress.max = VoiceManager.getDuration()
        playBtn.isSelected = true
        if (timerTask != null) {
            return
        }

        val task = object : TimerTask() {
            override fun run() {
                if (isDestroyed) {
                    cancel()
                }
                runOnUiThread {
                    playProgress.progress = VoiceManager.currentPosition()
                }
            }

        }
        timerTask = task
        timer.schedule(task, 0, 100)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels the progress polling and its timer thread and stops playback so none outlives
        // the screen.
        timerTask?.cancel()
        timer.cancel()
        VoiceManager.stop()
    }
}
