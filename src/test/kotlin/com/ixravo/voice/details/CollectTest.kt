/*
 * Collects one file and its whole pack on a details screen, then checks that CollectActivity lists
 * each in its own tab. It also checks that reopening the pack from that list shows both marks.
 * Finally, uncollecting from the list must remove the row at once.
 */
package com.ixravo.voice.details

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.voice.R
import com.ixravo.voice.ui.CollectActivity
import com.ixravo.voice.ui.VoiceDetailsActivity
import com.ixravo.voice.useServer
import com.ixravo.voice.waitFor
import kotlinx.android.synthetic.main.activity_collect.*
import kotlinx.android.synthetic.main.activity_voice_details.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CollectTest {
    @Test
    fun collectedOnDetailsListedInCollections() {
        useServer()
        val d = details(pack(102, "沙雕日常"))
        // The pack's rows come from the server, so the test waits for all 4.
        assertTrue(waitFor { d.voiceDetailsRecyclerView.adapter!!.itemCount == 4 })
        d.voiceDetailsRecyclerView.row(1, R.id.fileCollect).performClick()
        d.desCollect.performClick()
        d.finish()

        val c = Robolectric.buildActivity(CollectActivity::class.java).setup().get()
        fun list(tab: Int): RecyclerView {
            c.collectViewPager.currentItem = tab
            idle()
            // Fragments are looked up by tab index, which assumes the pager adds them to the
            // fragment manager in tab order.
            return c.supportFragmentManager.fragments[tab].requireView() as RecyclerView
        }
        assertEquals(listOf("真香"), list(0).texts(R.id.fileTitle))
        assertEquals(listOf("沙雕日常"), list(1).texts(R.id.packTitle))
        list(1).row(0).performClick()
        val intent = shadowOf(c).nextStartedActivity
        val again = Robolectric.buildActivity(VoiceDetailsActivity::class.java, intent).setup().get()
        assertTrue(again.desCollect.isSelected)
        assertTrue(waitFor { again.voiceDetailsRecyclerView.adapter!!.itemCount == 4 })
        // Only the collected second row is marked.
        assertEquals(listOf(false, true), (0..1).map { again.voiceDetailsRecyclerView.row(it, R.id.fileCollect).isSelected })

        // Uncollecting in the list must drop the row without a reload.
        list(0).row(0, R.id.fileCollect).performClick()
        assertEquals(0, list(0).adapter!!.itemCount)
    }
}
