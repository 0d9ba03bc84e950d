/*
 * Tests the home screen and the voice-pack tabs against the test server. launch starts
 * HomeActivity from the package's launcher intent. grid finds the first VoiceItemFragment under
 * VoicePacketFragment and waits for its list, and open taps a pack by title and returns the class
 * of any activity it started. The tests cover tabs and exit, refresh with cached categories, an
 * answer that arrives after paging away, the VIP, reward and ad-switch rules for opening packs,
 * and paging and signature checks at the server.
 */
package com.ixravo.voice.packs

import android.content.DialogInterface.*
import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixravo.voice.R
import com.ixravo.voice.bean.VoicePackageBean
import com.ixravo.voice.model.VoiceClassViewModel
import com.ixravo.voice.ui.HomeActivity
import com.ixravo.voice.ui.VoiceDetailsActivity
import com.ixravo.voice.ui.fragment.VoiceItemFragment
import com.ixravo.voice.ui.fragment.VoicePacketFragment
import com.ixravo.voice.TestServer
import com.ixravo.voice.failLoadMore
import com.ixravo.voice.useServer
import com.ixravo.voice.waitFor
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.network.OkHttpUtil
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.valrobex.adlibrary.util.AdUtil
import com.valrobex.adlibrary.util.RewardVideo
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PacksTest {
    @Before @After fun server() = useServer()

    /**
     * Unlike idle in Ui.kt, this moves the main looper's clock forward by ms and runs the tasks
     * that fall due; the default is 500 ms.
     */
    private fun idle(ms: Long = 500) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun launch(): HomeActivity {
        val app = getApplication()
        // The launcher intent must name HomeActivity; the activity is then started with that same
        // intent.
        val i = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(HomeActivity::class.java.name, i.component!!.className)
        return Robolectric.buildActivity(HomeActivity::class.java, i).setup().get()
    }

    private fun tabs(t: TabLayout) = (0 until t.tabCount).map { t.getTabAt(it)!! }

    /**
     * The pack pages are child fragments of VoicePacketFragment; only pages already created appear
     * in this list.
     */
    private fun HomeActivity.voiceItemFragments() = supportFragmentManager.fragments.first { it is VoicePacketFragment }.childFragmentManager.fragments.filterIsInstance<VoiceItemFragment>()

    private fun HomeActivity.page(): Fragment = voiceItemFragments().first()

    private fun HomeActivity.grid(): RecyclerView {
        assertTrue(waitFor { voiceItemFragments().isNotEmpty() })
        val rv = page().requireView().findViewById<RecyclerView>(R.id.voiceItemRecycleView)
        // idle afterwards lets the rows lay out, because titles reads laid-out children.
        waitFor { rv.adapter!!.itemCount > 0 }
        idle()
        return rv
    }

    /**
     * Reads only the rows laid out as children, not every adapter item as texts in Ui.kt does.
     */
    private fun RecyclerView.titles() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.packTitle).text.toString() }

    private fun HomeActivity.open(title: String): String? {
        val rv = grid()
        // indexOf gives -1 for a title that is not shown, and getChildAt then returns null, so the
        // click throws.
        rv.getChildAt(rv.titles().indexOf(title)).performClick()
        idle()
        // Null when the tap started no activity, as when a dialog is shown instead.
        return shadowOf(this).nextStartedActivity?.component?.className
    }

    @Test fun homeTabsAndExit() {
        val act = launch()
        assertEquals(listOf("语音包", "变声器", "我的"), tabs(act.findViewById(R.id.homeTabLayout))
            .map { it.customView!!.findViewById<TextView>(R.id.homeTabTitle).text })
        // Back on the home screen must first ask for confirmation; only the positive button
        // finishes the activity.
        act.onBackPressed()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(d.isShowing)
        d.getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(act.isFinishing)
    }

    @Test fun categoriesAndPackGrid() {
        var act = launch()
        val rv = act.grid()
        assertEquals(listOf("搞笑", "游戏", "情感"), tabs(act.findViewById(R.id.voiceTabLayout)).map { it.text })
        // The grid uses 3 columns, and its laid-out rows must be these four packs in this order.
        assertEquals(3, (rv.layoutManager as GridLayoutManager).spanCount)
        val first = listOf("魔性笑声合集", "沙雕日常", "方言吐槽", "整蛊音效")
        assertEquals(first, rv.titles())
        val refresh = act.page().requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Refresh and load more must each start, settle back to None, and leave the same four
        // titles.
        for (start in listOf({ refresh.autoRefresh() }, { refresh.autoLoadMore() })) {
            assertTrue(start())
            idle(100)
            assertTrue(waitFor { idle(); refresh.state == RefreshState.None })
            assertEquals(first, rv.titles())
        }
        // A body that is no JSON (the stand-in's 404 page) shows the cache and leaves it as it was.
        for (url in listOf(BaseConstant.serverUrl + "/files", "http://127.0.0.1:9")) {
            // One URL answers with a page that is not JSON, and the other, port 9 on this host, is
            // not the test server; each fresh launch must still show the three categories, with 情感
            // third.
            BaseConstant.serverUrl = url
            act = launch()
            assertTrue(waitFor { tabs(act.findViewById(R.id.voiceTabLayout)).size == 3 })
            assertEquals("情感", tabs(act.findViewById(R.id.voiceTabLayout))[2].text)
        }
    }

    @Test fun failedLoadMoreAndAnswerAfterPagingAway() {
        val act = launch()
        act.grid()
        val first = act.page()
        val refresh = first.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The answer to 搞笑's refresh comes (the stand-in held) after its page was left and its view destroyed.
        synchronized(TestServer.server) {
            assertTrue(refresh.autoRefresh())
            // Idling in 10 ms steps until the state reads Refreshing ensures the request is under
            // way before the pager moves.
            assertTrue(waitFor { idle(10); refresh.state == RefreshState.Refreshing })
            act.findViewById<ViewPager>(R.id.voiceViewPager).setCurrentItem(2, false)
            idle()
            // The first page's view must be gone, which is the case the late answer has to
            // survive.
            assertNull(first.view)
        }
        // The resumed page is the one now on screen.
        val page = act.voiceItemFragments().first { it.isResumed }
        val rv = page.requireView().findViewById<RecyclerView>(R.id.voiceItemRecycleView)
        assertTrue(waitFor { rv.adapter!!.itemCount == 20 })
        val more = page.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The list keeps its 20 items after failLoadMore, and the next load more must still settle
        // and add one item, for 21.
        more.failLoadMore()
        assertEquals(20, rv.adapter!!.itemCount)
        assertTrue(more.autoLoadMore())
        assertTrue(waitFor { idle(); more.state == RefreshState.None && rv.adapter!!.itemCount == 21 })
    }

    @Test fun accessRules() {
        val act = launch()
        val details = VoiceDetailsActivity::class.java.name
        // A free pack opens details; 方言吐槽 needs VIP, so it shows a dialog whose positive button
        // starts OpenMemberActivity.
        assertEquals(details, act.open("魔性笑声合集"))
        assertNull(act.open("方言吐槽"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(OpenMemberActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // 整蛊音效 can be unlocked with a reward video through the neutral button: without a reward a
        // toast reports failure and nothing opens; with one, details open. finally resets the flag
        // either way.
        for (reward in listOf(false, true)) try {
            RewardVideo.rewarded = reward
            assertNull(act.open("整蛊音效"))
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_NEUTRAL).performClick()
            idle()
            assertEquals(if (reward) details else null, shadowOf(act).nextStartedActivity?.component?.className)
            if (!reward) assertEquals("未获得奖励，解锁失败", ShadowToast.getTextOfLatestToast())
        } finally { RewardVideo.rewarded = false }
        // Once unlocked, 整蛊音效 must open details directly, without a dialog.
        assertEquals(details, act.open("整蛊音效"))
        try {
            LoginBean.updateUserInfo("{\"id\":1,\"phone\":\"1\",\"vip\":1}")
            assertEquals(details, act.open("方言吐槽"))
        } finally { LoginBean.updateUserInfo("") }
        // With the ad switch off, a fresh launch must open the VIP pack for a user who is not
        // logged in; finally turns the switch back on.
        AdUtil.switchOn = false
        try { assertEquals(details, launch().open("方言吐槽")) } finally { AdUtil.switchOn = true }
    }

    @Test fun serverPagesThroughViewModel() {
        val pages = (0..2).map { page ->
            var ids: List<Int>? = null
            // Pages 0 to 2 with count 3 in category 1: the server holds four items there, so the
            // pages yield 3 ids, then 1, then none.
            VoiceClassViewModel().requestVoiceItem(page, 3, 1, { l -> ids = l?.map { it.id } }, {})
            assertTrue(waitFor { ids != null })
            ids
        }
        assertEquals(listOf(listOf(101, 102, 103), listOf(104), listOf()), pages)
    }

    @Test fun wrongSignRefused() {
        var body: String? = null
        // A request signed BAD must get a body that mentions 403 and has no data field.
        OkHttpUtil.requestVoiceItem(BaseConstant.serverUrl + "/ytkapplicaton/getVoicePack?page=0&count=3&categoryId=1&sign=BAD", { body = it }, {})
        assertTrue(waitFor { body != null })
        assertTrue(body!!.contains("403") && !body!!.contains("data"))
    }
}
