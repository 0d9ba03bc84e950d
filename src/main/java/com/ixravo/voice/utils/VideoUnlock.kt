/*
 * Records pack unlocks earned by watching a reward video. seeVideo plays one through RewardVideo,
 * and on a verified reward it stores a per-pack flag that isFree reads back. Only onError and
 * onRewardVerify act; completion and close are ignored.
 */
package com.ixravo.voice.utils

import androidx.fragment.app.FragmentActivity
import com.ixravo.voice.bean.VoicePackageBean
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.toast
import com.valrobex.adlibrary.adInterface.IRewardVideoPlayCall
import com.valrobex.adlibrary.util.RewardVideo

/** Unlocks a pack by a reward video; the unlock is kept in SPUtil. */
class VideoUnlock(private val activity: FragmentActivity) {
    companion object {
        private const val KEY = "video_unlock_"
        /**
         * Pack id 7 reads key "video_unlock_7", and a pack never unlocked reads false.
         */
        fun isFree(bean: VoicePackageBean): Boolean = SPUtil.getInstance().getBoolean(KEY + bean.id, false)
    }

    fun seeVideo(bean: VoicePackageBean, onUnlocked: () -> Unit) = RewardVideo.play(object : IRewardVideoPlayCall {
        override fun onVideoComplete() {}
        override fun onError(errorMsg: String) = activity.toast(errorMsg)
        override fun onAdClose() {}
        override fun onRewardVerify(isVerify: Boolean) {
            // An unverified reward leaves the flag unset and never calls onUnlocked.
            if (!isVerify) return activity.toast("未获得奖励，解锁失败")
            SPUtil.getInstance().putBoolean(KEY + bean.id, true)
            onUnlocked()
        }
    })
}
