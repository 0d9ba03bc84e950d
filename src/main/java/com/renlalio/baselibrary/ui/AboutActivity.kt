/*
 * An "About" screen that fills its title, app name and version from the installed package and
 * loads the launcher icon into an image view with Glide; the back arrow simply finishes the
 * activity.
 */
package com.renlalio.baselibrary.ui

import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.R

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        findViewById<TextView>(R.id.titleText).text = "关于我们"
        findViewById<ImageView>(R.id.goBack).setOnClickListener {
            finish()
        }

        // The version text comes from this package's own PackageInfo, so it always matches the
        // installed build; the GET_META_DATA flag is not needed just to read versionName.
        val packageInfo = packageManager.getPackageInfo(
            packageName,
            PackageManager.GET_META_DATA
        )
        findViewById<TextView>(R.id.version).text = packageInfo.versionName

        findViewById<TextView>(R.id.appName).text = applicationInfo.loadLabel(packageManager)

        Glide.with(this)
            .load(R.drawable.ic_launcher)
            .into(findViewById(R.id.iv_icon))

    }



}
