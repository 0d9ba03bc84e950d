/*
 * Shows paged search results for the keyword held by an activity-scoped view model, and gates the
 * play, favourite and share actions on each item. Each keyword update and each pull-to-refresh
 * resets to the first page and replaces the adapter data, while load-more asks for the next page
 * and appends to it. Request callbacks post to the UI thread and flip the view switcher away from
 * the list when results are empty or the request fails.
 */
package com.ixravo.voice.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixravo.voice.R
import com.ixravo.voice.adapter.VoiceDetailsAdapter
import com.ixravo.voice.bean.VoiceItemBean
import com.ixravo.voice.dao.DataBaseManager
import com.ixravo.voice.model.SearchViewModel
import com.ixravo.voice.utils.playAndDowning
import com.ixravo.voice.utils.shareVoice
import com.ixravo.voice.utils.showPayDialog
import com.renlalio.baselibrary.bean.LoginBean
import kotlinx.android.synthetic.main.fragment_search_result.*

class ItemSearchResultFragment : Fragment(R.layout.fragment_search_result) {
    // Zero-based page index: refresh sets it to 0, and load-more advances it and rolls it back on
    // failure.
    private var page: Int = 0
    // Obtained from the activity, so the keyword LiveData is shared with other users of this view
    // model in the same activity.
    private val viewModel: SearchViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SearchViewModel::class.java)
    }
    private val adapter: VoiceDetailsAdapter by lazy {
        VoiceDetailsAdapter()
    }
    // Last observed keyword, reused by pull-to-refresh and load-more.
    private var keyword: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed.
        viewModel.keyword.observe(viewLifecycleOwner) {
            keyword = it
            refreshData(it)
        }
        resultRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        resultRecyclerView.adapter = adapter
        initListener()
    }

    private fun initListener() {
        adapter.setOnItemClick {
            doAction(it) {
                playAndDowning(it.file, {
                    adapter.showPlayVoiceView()
                }, {
                    adapter.showStopVoiceView()
                })
            }
        }
        adapter.setOnCollection { it, view ->
            doAction(it) {
                // The selection is toggled first, and the new state decides whether the item is
                // added to or removed from collections.
                view.isSelected = !view.isSelected
                if (view.isSelected) {
                    DataBaseManager.addCollection(it)
                } else {
                    DataBaseManager.removeCollection(it)
                }

            }
        }
        adapter.setOnShare {
            doAction(it) {
                shareVoice(it.file)
            }
        }
        itemSearchRefreshLayout.setOnRefreshListener {
            refreshData(keyword)
        }
        itemSearchRefreshLayout.setOnLoadMoreListener {
            loadMoreData()
        }
    }

    private fun refreshData(keyword: String) {
        page = 0
        viewModel.requestVoice(keyword, page, {
            // If the fragment is detached, activity is null and the update is dropped.
            activity?.runOnUiThread {
                itemSearchRefreshLayout.finishRefresh()
                if (it.isEmpty()) {
                    // Switches only while the list is current, so repeated empty results don't
                    // toggle the list back.
                    if (itemSearchViewSwitcher.currentView == itemSearchRefreshLayout) {
                        itemSearchViewSwitcher.showNext()
                    }
                } else {
                    if (itemSearchViewSwitcher.currentView != itemSearchRefreshLayout) {
                        itemSearchViewSwitcher.showNext()
                    }
                }
                adapter.setData(it)
            }
        }, {
            activity?.runOnUiThread {
                // A failed refresh hides the list the same way an empty result does.
                itemSearchRefreshLayout.finishRefresh(false)
                if (itemSearchViewSwitcher.currentView == itemSearchRefreshLayout) {
                    itemSearchViewSwitcher.showNext()
                }
            }
        })
    }

    private fun loadMoreData() {
        // Advanced before the request: from page 2 it asks for page 3, and a failure sets it back
        // to 2.
        page++
        viewModel.requestVoice(keyword, page, {
            activity?.runOnUiThread {
                itemSearchRefreshLayout.finishLoadMore()
                adapter.addAllItems(it)
            }
        }, {
            activity?.runOnUiThread {
                page--
                itemSearchRefreshLayout.finishLoadMore(false)
            }
        })
    }
    private fun doAction(voiceItem: VoiceItemBean, action: () -> Unit) {
        // The action runs for VIP users, free items or unlockType 2. Any other item gets the pay
        // dialog instead.
        if (LoginBean.isVip()) {
            action()
        } else if (voiceItem.isFree == 1 || voiceItem.unlockType == 2) {
            action()
        } else {
            activity?.let {
                showPayDialog(it, voiceItem)
            }
        }
    }
}
