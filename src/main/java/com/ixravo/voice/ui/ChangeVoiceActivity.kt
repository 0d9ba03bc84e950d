/*
 * Lets the user hear a recorded clip through one of several voice effects, then save or share the
 * clip with the chosen effect. The clip path arrives as an intent extra written by getIntent and
 * is read lazily into voicePath. Tapping an effect button assigns currentChange, and its setter
 * plays the clip with that effect and moves the selection highlight. Three of the effects need VIP
 * and otherwise open a dialog leading to OpenMemberActivity. Save goes through MyVoiceManager and
 * DataBaseManager, and onDestroy stops playback through ChangeUtils.
 */
package com.ixravo.voice.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.ixravo.voice.R
import com.ixravo.voice.bean.MyVoiceBean
import com.ixravo.voice.dao.DataBaseManager
import com.ixravo.voice.utils.ChangeType
import com.ixravo.voice.utils.ChangeUtils
import com.ixravo.voice.utils.forEach
import com.ixravo.voice.utils.playChangeVoice
import com.ixravo.voice.utils.shareChangeVoice
import com.ixravo.voice.voice.MyVoiceManager
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.utils.toast
import kotlinx.android.synthetic.main.activity_change_voice.*
import java.io.File

class ChangeVoiceActivity : AppCompatActivity(R.layout.activity_change_voice) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initListener()
    }

    /**
     * Null when the activity was started without the extra, so playing, saving and sharing each
     * check it and toast instead of going on.
     */
    private val voicePath: String? by lazy {
        intent.getStringExtra(PATH_KEY)

    }
    /**
     * The initializer does not run the custom setter, so no effect plays and no button is selected
     * until the user taps one.
     */
    private var currentChange: ChangeType = ChangeType.zhengchang
        set(value) {
            // A change is refused outright while isPlay is true or the activity is finishing, so
            // the old effect and highlight stay.
            if (isPlay) {
                toast(this, "正在播放，请稍后")
                return
            }
            if (isFinishing) {
                return
            }
            // The field is stored before playing because playChangeVoice reads currentChange.type.
            field = value
            playChangeVoice()
            // Every grid child is cleared first, so exactly one button ends up selected.
            changeGridLayout.forEach {
                it.isSelected = false
            }
            // Used as an expression, this when must name every ChangeType, so a new effect needs
            // its own button branch here.
            when (field) {
                ChangeType.zhengchang -> originalVoice
                ChangeType.luoli -> otherVoice1
                ChangeType.dashu -> otherVoice2
                ChangeType.jingsong -> otherVoice3
                ChangeType.gaoguai -> otherVoice4
                ChangeType.kongling -> otherVoice5
            }.isSelected = true

        }

    private fun initListener() {
        changeSave.setOnClickListener {
            if (voicePath == null) {
                toast(this, "路径不存在，请重新录制")
                return@setOnClickListener
            }
            // The source file is passed with the effect, and a null result means saving failed.
            val path = MyVoiceManager.saveVoice(File(voicePath), currentChange)
            if (path != null) {
                val file = File(path)
                // The collection entry uses the saved file's absolute path, its name and the
                // effect's type.
                DataBaseManager.addMyCollection(MyVoiceBean(file.absolutePath, file.name, currentChange.type))
                toast(this, "保存成功")
            } else {
                toast(this, "保存失败")
            }

        }
        changeShare.setOnClickListener {
            if (voicePath == null) {
                toast(this, "路径不存在，请重新录制")
                return@setOnClickListener
            }
            // voicePath is a delegated property, so Kotlin cannot smart-cast it after the null
            // check and the !! is needed.
            shareChangeVoice(this, voicePath!!, currentChange)
        }
        originalVoice.setOnClickListener {
            currentChange = ChangeType.zhengchang
        }
        otherVoice1.setOnClickListener {
            currentChange = ChangeType.luoli
        }
        otherVoice2.setOnClickListener {
            currentChange = ChangeType.dashu
        }
        otherVoice3.setOnClickListener {
            // The first three effects are open to everyone; this one and the next two require
            // LoginBean.isVip().
            if (LoginBean.isVip()) {
                currentChange = ChangeType.jingsong
            } else {
                openVipDialog.show()
            }
        }
        otherVoice4.setOnClickListener {
            if (LoginBean.isVip()) {
                currentChange = ChangeType.gaoguai
            } else {
                openVipDialog.show()
            }
        }
        otherVoice5.setOnClickListener {
            if (LoginBean.isVip()) {
                currentChange = ChangeType.kongling
            } else {
                openVipDialog.show()
            }
        }
    }
    private fun playChangeVoice() {
        if (voicePath == null) {
            toast(this, "路径不存在，请重新录制")
            return
        }
        // This two-argument call resolves to the imported playChangeVoice from utils, not to this
        // method.
        playChangeVoice(voicePath!!, currentChange.type)
    }


    private var isPlay = false

    override fun onDestroy() {
        super.onDestroy()
        ChangeUtils.stop()
    }
    /**
     * Built once on first use and shared by all three VIP-gated buttons.
     */
    private val openVipDialog:AlertDialog by lazy {
        AlertDialog.Builder(this)
            .setMessage("该声音必须开通VIP才能够使用")
            .setPositiveButton("去开通") { dialog, _ ->
                startActivity(Intent(this,OpenMemberActivity::class.java))
                dialog.dismiss()
            }
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .create()
    }
    companion object {
        private const val PATH_KEY = "path_key"
        /**
         * Callers build the launch intent here so the path lands under PATH_KEY, the key voicePath
         * reads.
         */
        fun getIntent(context: Context?, path: String): Intent {
            return Intent(context, ChangeVoiceActivity::class.java)
                .apply {
                    putExtra(PATH_KEY, path)
                }
        }
    }

}
