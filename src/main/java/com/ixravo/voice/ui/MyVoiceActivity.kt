/*
 * Shows the user's saved voice items from DataBaseManager in a RecyclerView and sends each row
 * action from MyVoiceAdapter (delete, rename, share, export) to a handler here. Export is only
 * tried for items of type 0. It first asks for a storage permission inside lifecycleScope, then
 * copies the file into a fixed music subfolder without overwriting anything already there. Rename
 * uses a non-cancelable dialog that checks for a name clash before the file is renamed and the
 * adapter and database are updated. ChangeUtils.stop() is called when the activity is destroyed.
 */
package com.ixravo.voice.ui

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixravo.voice.R
import com.ixravo.voice.adapter.MyVoiceAdapter
import com.ixravo.voice.bean.MyVoiceBean
import com.ixravo.voice.dao.DataBaseManager
import com.ixravo.voice.utils.ChangeUtils
import com.ixravo.voice.utils.shareVoice
import com.hjq.permissions.XXPermissions
import com.renlalio.baselibrary.utils.myInterceptor
import com.renlalio.baselibrary.utils.toast

import java.io.File

import kotlinx.coroutines.launch

class MyVoiceActivity : AppCompatActivity(R.layout.activity_myvoice) {

    private val myVoiceAdapter = MyVoiceAdapter()

    /**
     * Built lazily, so the path is only resolved on first use: the external storage root, then its
     * Music directory, then a fixed subfolder.
     */
    private val dir: File by lazy {
        File(
            File(
                Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_MUSIC
            ), "我的语音"
        )
    }

    /**
     * A single dialog is reused for every export, and exportVoice skips a new export while it is
     * still showing.
     */
    private val tipSaveDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
            .setTitle("导出成功")
            .setPositiveButton("确定") { _, _ -> }.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<RecyclerView>(R.id.myvoiceRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.myvoiceRecyclerView).adapter = myVoiceAdapter
        myVoiceAdapter.setData(DataBaseManager.getMyVoicePackages())
        // The row is removed from the adapter before the database record is removed.
        myVoiceAdapter.setOnDeleteClickListener {
            myVoiceAdapter.removeItem(it)
            DataBaseManager.removeMyCollection(it)
        }
        myVoiceAdapter.setOnRenameClickListener { renameDialog(it) }
        myVoiceAdapter.setOnShareClickListener { shareVoice(this, it.absolutePath) }
        myVoiceAdapter.setOnSaveClickListener {
            when (it.type) {
                0 -> {
                    lifecycleScope.launch {
                        // The safe call means that if myInterceptor returns null, no permission
                        // request is made and nothing further happens.
                        XXPermissions.with(this@MyVoiceActivity)
                            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                            .myInterceptor(
                                this@MyVoiceActivity,
                                listOf("android.permission.MANAGE_EXTERNAL_STORAGE"),
                                "导出需要存储权限，是否允许应用申请存储权限？"
                            )
                            ?.request { _, all ->
                                if (all) {
                                    exportVoice(it)
                                } else {
                                    toast("权限不足")
                                }
                            }
                    }
                }
                else -> toast("该文件暂不支持导出")
            }
        }
    }

    private fun exportVoice(voiceBean: MyVoiceBean) {
        try {
            if (tipSaveDialog.isShowing) return
            if (!dir.exists()) dir.mkdirs()
            val voice = File(voiceBean.absolutePath)
            // Both splits use the first dot: "a.b.mp3" gives name "a" and suffix "b.mp3". A name
            // with no dot yields the whole name for both parts, so a copy of "voice" becomes
            // "voice(2).voice".
            var name = voice.name.substringBefore(".")
            val suffix = voice.name.substringAfter(".")
            var file = File(dir, voice.name)
            var repeatCount = 1
            // Numbered copies start at (2) when the plain name is already taken
            while (file.exists()) {
                repeatCount++
                file = File(dir, "$name($repeatCount).$suffix")
            }
            // The loop has already picked a target that does not exist. Any copy or mkdirs failure
            // is caught below and shown as a toast.
            voice.copyTo(file)
            // Turns "/storage/emulated/0/Music/X" into "Music/X" for display in the message.
            val dirPath = dir.absolutePath
                .removePrefix(Environment.getExternalStorageDirectory().absolutePath)
                .removePrefix("/")
            tipSaveDialog.setMessage("请到文件夹目录为:“$dirPath”中查看\n文件名为：${file.name}")
            tipSaveDialog.show()
        } catch (e: Exception) {
            toast(e.message ?: "导出失败")
        }
    }

    private fun renameDialog(myVoiceBean: MyVoiceBean) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_myvoice_rename)
        dialog.setCancelable(false)
        val renameEditText = dialog.findViewById<EditText>(R.id.renameEdit)
        renameEditText.setText(myVoiceBean.fileName)
        dialog.findViewById<View>(R.id.renameCancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.renameSure).setOnClickListener {
            val newName = renameEditText.text.toString()
            // On a clash the dialog stays open, so the user can edit the name and try again.
            if (myVoiceBean.isNewNameExists(newName)) {
                toast("该文件名已存在，请更换一个")
                return@setOnClickListener
            }
            // The adapter and the database are updated only when fileRename reports success. The
            // dialog closes after either success or failure.
            if (myVoiceBean.fileRename(newName)) {
                myVoiceAdapter.changeItem(myVoiceBean)
                toast("修改成功")
                DataBaseManager.updateMyVoice(myVoiceBean)
            } else {
                toast("修改失败")
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        ChangeUtils.stop()
    }
}
