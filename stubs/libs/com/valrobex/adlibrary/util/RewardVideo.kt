package com.valrobex.adlibrary.util

import android.os.Handler
import android.os.Looper
import com.valrobex.adlibrary.adInterface.IRewardVideoPlayCall

/** Stands in for the ad network's reward video: shows nothing and verifies no reward unless a test sets [rewarded]. */
object RewardVideo {
    var rewarded = false

    fun play(call: IRewardVideoPlayCall) {
        Handler(Looper.getMainLooper()).post {
            call.onVideoComplete()
            call.onRewardVerify(rewarded)
            call.onAdClose()
        }
    }
}
