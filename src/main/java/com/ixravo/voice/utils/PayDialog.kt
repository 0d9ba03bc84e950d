package com.ixravo.voice.utils

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.ixravo.voice.bean.VoiceItemBean
import com.ixravo.voice.bean.VoicePackageBean
import com.renlalio.baselibrary.ui.OpenMemberActivity

/** Pay dialog for a locked pack: open VIP, or unlock by a reward video ([onVideo]). */
fun showPayDialog(activity: FragmentActivity, bean: VoicePackageBean, onVideo: () -> Unit) = payDialog(activity, onVideo)

/** Pay dialog for a locked voice file: open VIP only. */
fun showPayDialog(activity: FragmentActivity, bean: VoiceItemBean) = payDialog(activity, null)

private fun payDialog(activity: FragmentActivity, onVideo: (() -> Unit)?) {
    val builder = AlertDialog.Builder(activity).setTitle("需要解锁")
        .setMessage(if (onVideo == null) "开通VIP即可使用全部语音" else "开通VIP或观看一段视频即可解锁")
        .setPositiveButton("开通VIP") { _, _ -> activity.startActivity(Intent(activity, OpenMemberActivity::class.java)) }
        .setNegativeButton("取消", null)
    if (onVideo != null) builder.setNeutralButton("看视频解锁") { _, _ -> onVideo() }
    builder.show()
}
