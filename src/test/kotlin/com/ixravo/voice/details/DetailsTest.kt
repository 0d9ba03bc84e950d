/*
 * Walks through a pack's details screen against the test server. It covers the header counts,
 * paging with a failed load-more, refresh, playing and sharing a downloaded file, per-user likes
 * and reporting.
 */
package com.ixravo.voice.details

import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import com.ixravo.voice.R
import com.ixravo.voice.TestServer
import com.ixravo.voice.failLoadMore
import com.ixravo.voice.useServer
import com.ixravo.voice.waitFor
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.toMd5
import kotlinx.android.synthetic.main.activity_voice_details.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    @Test
    fun packDetails() {
        useServer()
        val app = RuntimeEnvironment.getApplication()
        val p = pack(101, "魔性笑声合集")
        val a = details(p)
        assertEquals(listOf("魔性笑声合集", "5", "10", "7"), listOf(a.voiceTitle, a.desData1, a.desData2, a.desData3).map { it.text.toString() })
        val rv = a.voiceDetailsRecyclerView
        assertTrue(waitFor { rv.adapter!!.itemCount == 20 })
        a.detailsRefreshLayout.failLoadMore()
        a.detailsRefreshLayout.autoLoadMore()
        // After a failed load-more, the next one must still add the next 5 files, 25 in all, with
        // no title repeated.
        assertTrue(waitFor { idle(); rv.adapter!!.itemCount == 25 })
        assertEquals(25, rv.texts(R.id.fileTitle).distinct().size)
        idle(1000)
        assertTrue(a.detailsRefreshLayout.autoRefresh())
        // Refresh drops back to the first page of 20.
        assertTrue(waitFor { idle(); rv.adapter!!.itemCount == 20 })
        assertEquals("哈哈大笑", rv.texts(R.id.fileTitle)[0])
        rv.scrollToPosition(0)

        // play: downloaded into the cache, then played; the row shows playing, then stopped
        val url = TestServer.url + "/files/voice/10101.wav"
        // The cache name is the MD5 of the file URL followed by _ and the file name; the media
        // info is keyed on that exact path.
        val cached = File(app.cacheDir, url.toMd5() + "_10101.wav")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.path), ShadowMediaPlayer.MediaInfo(500, 0))
        rv.row(0, R.id.filePlay).performClick()
        assertTrue(waitFor { rv.row(0, R.id.filePlay).isSelected })
        // The played file must be fully downloaded: 8044 bytes.
        assertEquals(8044L, cached.length())
        // Moving the clock 600 ms passes the 500 ms duration, so playback completes and the row is
        // deselected.
        idle(600)
        assertFalse(rv.row(0, R.id.filePlay).isSelected)

        rv.row(0, R.id.fileShare).performClick()
        assertTrue(waitFor { shadowOf(a).peekNextStartedActivity() != null })
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The share goes out through a chooser whose inner ACTION_SEND carries a FileProvider URI
        // for the cached file.
        assertEquals("content://com.ixravo.voice.fileprovider/cache/" + cached.name, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())

        // like: +1, kept for this user only
        a.good.performClick()
        // A like raises 10 to 11, and the count stays 11 when the same user reopens the pack. User
        // 4701 still sees 10, and the empty update logs out again.
        assertEquals("11", a.desData2.text.toString())
        assertEquals("11", details(p).desData2.text.toString())
        LoginBean.updateUserInfo("""{"id":4701,"phone":"13800004701","vip":0}""")
        assertEquals("10", details(p).desData2.text.toString())
        LoginBean.updateUserInfo("")

        a.report.performClick()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 3 picks the fourth reason, which the server must record with this screen's
        // name.
        d.listView.performItemClick(null, 3, 3)
        d.getButton(BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "举报成功，我们会尽快处理" })
        assertTrue(URL(TestServer.url + "/ytkapplicaton/getReport").readText().contains("""{"reason":"侵权盗用","target":"VoiceDetailsActivity""""))
    }
}
