/*
 * Shows the user's collections on two swipeable pages, saved voice files and voice packs, with a
 * TabLayout bound to the ViewPager.
 */
package com.ixravo.voice.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.ixravo.voice.R
import com.ixravo.voice.ui.fragment.CollectItemFragment
import com.ixravo.voice.ui.fragment.CollectPackageFragment
import kotlinx.android.synthetic.main.activity_collect.*

class CollectActivity:AppCompatActivity(R.layout.activity_collect) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Titles pair with fragments by index, so both arrays must keep the same length and
        // order.
        val fragments = arrayOf(CollectItemFragment(), CollectPackageFragment())
        val titles = arrayOf("语音文件","语音包")
        collectViewPager.adapter =
            object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount(): Int {
                    return fragments.size
                }
                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getPageTitle(position: Int): String {
                    return titles[position]
                }
            }
        // Tabs are created from the adapter's count and page titles, so this must run after the
        // adapter is set.
        collectTabLayout.setupWithViewPager(collectViewPager)


    }
}
