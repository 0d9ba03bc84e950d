/*
 * Drives SearchActivity against the server that useServer sets up: a word is typed into searchEdit
 * and sent with searchBtn, and the titles are read through the list's adapter with texts from
 * Ui.kt. searchPages checks paging after failLoadMore. noMatchShowsEmptyView checks the toast for
 * a blank word and the switch between the empty view and the list.
 */
package com.ixravo.voice.details

import com.ixravo.voice.R
import com.ixravo.voice.ui.SearchActivity
import com.ixravo.voice.failLoadMore
import com.ixravo.voice.useServer
import com.ixravo.voice.waitFor
import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.android.synthetic.main.fragment_search_result.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()

    private fun search(word: String) {
        a.searchEdit.setText(word)
        a.searchBtn.performClick()
    }

    @Test
    fun searchPages() {
        useServer()
        search("笑")
        val rv = a.resultRecyclerView
        assertTrue(waitFor { rv.adapter!!.itemCount == 20 })
        a.itemSearchRefreshLayout.failLoadMore()
        a.itemSearchRefreshLayout.autoLoadMore()
        // idle runs the main looper inside the wait so the load-more answer gets delivered; 29
        // means 9 items beyond the first 20.
        assertTrue(waitFor { idle(); rv.adapter!!.itemCount == 29 })
        val titles = rv.texts(R.id.fileTitle)
        assertTrue(titles.all { "笑" in it })
        // All 29 titles must differ, so the next page must not repeat rows of the first.
        assertEquals(29, titles.distinct().size)
    }

    @Test
    fun noMatchShowsEmptyView() {
        useServer()
        // A single space counts as no keyword, and the toast is checked at once, with no wait.
        search(" ")
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast())
        search("无此词")
        // Child 1 of the switcher is shown for a word with no match; a later match must switch
        // back to child 0, the list.
        assertTrue(waitFor { a.itemSearchViewSwitcher.displayedChild == 1 })
        search("真香")
        assertTrue(waitFor { a.itemSearchViewSwitcher.displayedChild == 0 })
        assertEquals(listOf("真香"), a.resultRecyclerView.texts(R.id.fileTitle))
    }
}
