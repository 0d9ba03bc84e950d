/*
 * Main screen hosting three pages: voice packs, the voice changer and the user's own page. Each
 * page sits in a ViewPager with custom tab views. onCreate calls u6e6u6d6u6e6.init before
 * super.onCreate, starts FMOD, and makes the status bar transparent with dark icons. It then
 * attaches the page adapter and swaps each generated tab for an inflated icon-and-title view.
 * Pressing back shows the ExitDialog ad on every channel except "_huawei", where the normal back
 * handling runs.
 */
package com.ixravo.voice.ui

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.ixravo.voice.R
import com.ixravo.voice.ui.fragment.ChangVoiceFragment
import com.ixravo.voice.ui.fragment.MyFragment
import com.ixravo.voice.ui.fragment.VoicePacketFragment
import com.gyf.immersionbar.ImmersionBar
import com.valrobex.adlibrary.ExitDialog
import com.renlalio.baselibrary.BaseConstant
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.item_home_tab.view.*
import org.fmod.FMOD
import u6e6u6d6u6eb.u6e6u6d6u6eb.u6e6u6d6u6e8.u6e6u6d6u6e6

class HomeActivity : AppCompatActivity(R.layout.activity_home) {
    override fun onCreate(savedInstanceState: Bundle?) {
        u6e6u6d6u6e6.init(this)
        super.onCreate(savedInstanceState)
        FMOD.init(this)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(android.R.color.transparent)
            .init()

        // The fragments array is lazy, so it is first built when the adapter asks for the page
        // count.
        homeViewPager.adapter =
            object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

                override fun getCount(): Int {
                    return fragments.size
                }

                override fun getItem(position: Int): Fragment {
                    return fragments[position]

                }

            }

        homeTabLayout.setupWithViewPager(homeViewPager)

        // Tabs only exist after setupWithViewPager, and each tab index reads tabIcon and tabTitle,
        // so both arrays must match the fragments in length and order.
        repeat(homeTabLayout.tabCount) {
            homeTabLayout.getTabAt(it)?.let { tab ->
                val tabView = LayoutInflater.from(this)
                    .inflate(
                        R.layout.item_home_tab,
                        homeTabLayout,
                        false
                    )
                tab.customView = tabView
                tabView.homeTabIcon.setImageResource(tabIcon[it])
                tabView.homeTabTitle.text = tabTitle[it]
            }
        }
    }
    private val exitDialog by lazy {
        ExitDialog(this)
    }
    override fun onBackPressed() {
        // Only the exact channel string "_huawei" skips the exit dialog and falls through to the
        // default back behavior.
        if(BaseConstant.channel != "_huawei"){
            exitDialog.showAd()
        }else{
            super.onBackPressed()
        }
    }

    private val fragments by lazy {
        arrayOf(
            VoicePacketFragment(),
            ChangVoiceFragment(),
            MyFragment()
        )
    }

    private val tabIcon = arrayOf(R.drawable.selector_tab_package, R.drawable.selector_tab_change,R.drawable.selector_tab_my)

    private val tabTitle = arrayOf("语音包","变声器","我的")
}
