package com.ixravo.voice

import android.app.Application
import android.content.pm.PackageManager
import com.renlalio.baselibrary.BaseConstant

/**
 * Fills BaseConstant before any screen; the channel comes from the manifest's "channel" meta-data.
 */
class VoiceApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        BaseConstant.context = this
        BaseConstant.channel = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("channel") ?: ""
    }
}
