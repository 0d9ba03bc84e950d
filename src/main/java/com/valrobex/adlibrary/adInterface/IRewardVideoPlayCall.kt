package com.valrobex.adlibrary.adInterface

/**
 * Callbacks for one reward video. Reward verification is reported apart from playback completion.
 */
interface IRewardVideoPlayCall {
    /**
     * 奖励视频播放结束
     */
    fun onVideoComplete()

    /**
     * 播放错误
     */
    fun onError(errorMsg: String)

    /**
     * 广告关闭
     */
    fun onAdClose()

    /**
     * 奖励验证结果回调
     *
     * @param isVerify 是否已验证
     */
    fun onRewardVerify(isVerify: Boolean)
}
