/*
 * Holds ad settings: one nullable AdPager slot per app page, plus an Advertisement_ block of SDK
 * keys. The page slots stay null until assigned, and the key block starts from the values in
 * AdConstants.
 */
package com.valrobex.adlibrary.bean

import com.valrobex.adlibrary.util.AdConstants

class AdData {
    var exit_page: AdPager? = null
    var home_page: AdPager? = null
    var morning_reading_page: AdPager? = null
    var my_page: AdPager? = null
    var setting_page: AdPager? = null
    var start_page: AdPager? = null
    var travel_page: AdPager? = null
    /**
     * Stays null until assigned, so the AdConstants defaults below apply only once an
     * Advertisement_ instance exists.
     */
    var Advertisement: Advertisement_? = null

    class Advertisement_ {
        /**
         * Each key takes its AdConstants value when an Advertisement_ is constructed and can then
         * be reassigned per instance.
         */
        var kTouTiaoAppKey = AdConstants.kTouTiaoAppKey
        var kTouTiaoKaiPing = AdConstants.kTouTiaoKaiPing
        var kTouTiaoBannerKey = AdConstants.kTouTiaoBannerKey
        var kTouTiaoChaPingKey = AdConstants.kTouTiaoChaPingKey
        var kTouTiaoJiLiKey = AdConstants.kTouTiaoJiLiKey
        var kTouTiaoSeniorKey = AdConstants.kTouTiaoSeniorKey


        var kGDTMobSDKAppKey = AdConstants.kGDTMobSDKAppKey
        var kGDTMobSDKChaPingKey = AdConstants.kGDTMobSDKChaPingKey
        var kGDTMobSDKKaiPingKey = AdConstants.kGDTMobSDKKaiPingKey
        var kGDTMobSDKBannerKey = AdConstants.kGDTMobSDKBannerKey
        var kGDTMobSDKNativeKey = AdConstants.kGDTMobSDKNativeKey
        var kGDTMobSDKJiLiKey = AdConstants.kGDTMobSDKJiLiKey

    }
}
