/*
 * Shows one voice category as a three-column grid of items. Items load 20 per page through the
 * VoiceClassViewModel that the activity shares. The category arrives as JSON in the fragment
 * arguments and is parsed lazily, and its id (0 when missing) selects what to request. onCreate
 * requests the first page and appends it to the adapter. Pull-to-refresh resets page to 0 and
 * replaces the data, while load-more increments page and appends. Each callback switches to the UI
 * thread before it touches the adapter or the refresh layout. Item clicks pass a VIP, free and
 * ad-switch gate before the details screen opens.
 */
package com.ixravo.voice.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.voice.R
import com.ixravo.voice.adapter.VoiceAdapter
import com.ixravo.voice.bean.VoiceClassBean
import com.ixravo.voice.model.VoiceClassViewModel
import com.ixravo.voice.ui.VoiceDetailsActivity
import com.ixravo.voice.utils.VideoUnlock
import com.ixravo.voice.utils.showPayDialog
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.valrobex.adlibrary.util.AdUtil
import com.renlalio.baselibrary.bean.LoginBean

class VoiceItemFragment : Fragment(R.layout.fragment_voice_item) {
    companion object {
        private const val CLASS_DATA_KEY = "class_data_k"
        /**
         * The category is stored as a Gson JSON string in the arguments bundle, so it comes back
         * when the fragment is recreated; voiceClass reads it back.
         */
        fun getInstance(voiceClass: VoiceClassBean): VoiceItemFragment {
            val fragment = VoiceItemFragment()
            val bundle = Bundle()
            bundle.putString(CLASS_DATA_KEY, Gson().toJson(voiceClass))
            fragment.arguments = bundle
            return fragment
        }
    }

    private val voiceClass: VoiceClassBean? by lazy {
        Gson().fromJson(arguments?.getString(CLASS_DATA_KEY),VoiceClassBean::class.java)
    }

    /**
     * Zero-based page index shared by the initial load, refresh and load-more; a failed load-more
     * rolls it back.
     */
    private var page = 0

    /**
     * Scoped to the activity, so every category page and VoicePacketFragment get the same
     * instance.
     */
    private val voiceClassViewModel: VoiceClassViewModel by lazy {
        ViewModelProvider(requireActivity()).get(VoiceClassViewModel::class.java)
    }

    private val voiceAdapter: VoiceAdapter by lazy { VoiceAdapter() }
    private val videoUnlock: VideoUnlock by lazy { VideoUnlock(requireActivity()) }

    /**
     * Read once when the fragment is constructed, so click handling uses this value even if the
     * switch later changes.
     */
    private val adSwitcher = AdUtil.getAdSwitch()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the view exists; the adapter is lazy, so it can take items before
        // onViewCreated attaches it. The failure callback is empty, so an error on the first load
        // shows nothing.
        voiceClassViewModel.requestVoiceItem(page,20,voiceClass?.id ?: 0, {
            activity?.runOnUiThread {
                voiceAdapter.addAllItems(it)
            }
        },{

        })

        // Uses the fragment, not viewLifecycleOwner, as owner, so the observer lasts until
        // onDestroy and rebinds every row whenever login state emits.
        LoginBean.liveData.observe(this) {
            voiceAdapter.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.voiceItemRecycleView).layoutManager =
            GridLayoutManager(requireActivity(), 3)
        requireView().findViewById<RecyclerView>(R.id.voiceItemRecycleView).adapter = voiceAdapter
        initListener()
    }

    private fun initListener() {
        // Example: a non-VIP user, isFree 0, ad switch on and unlockType 1 skips every direct
        // branch and gets the pay dialog. The dialog's callback starts the video unlock, and only
        // that callback opens the details screen.
        voiceAdapter.setOnItemClick {
            if (LoginBean.isVip()) {
                startActivity(VoiceDetailsActivity.getIntent(requireContext(),it))
            } else {
                if (it.isFree == 1 || !adSwitcher) {
                    //免费或不是vip但是广告开关关闭状态下  不需要付费
                    startActivity(VoiceDetailsActivity.getIntent(requireContext(),it))
                } else {
                    if (it.unlockType == 2 && VideoUnlock.isFree(it)) {
                            startActivity(VoiceDetailsActivity.getIntent(requireContext(),it))
                    } else {
                        // If the fragment is no longer attached, no dialog is shown.
                        activity?.let { act ->
                            showPayDialog(act, it) {
                                videoUnlock.seeVideo(it) {
                                    startActivity(VoiceDetailsActivity.getIntent(requireContext(),it))
                                }
                            }
                        }
                    }
                }
            }
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                // Reset before the request so the refreshed list starts from the first page;
                // setData then replaces the old items instead of appending.
                page = 0
                voiceClassViewModel.requestVoiceItem(
                    page,
                    20,
                    voiceClass?.id ?: 0,
                    {
                        activity?.runOnUiThread {
                            // The view is looked up again with a null check because it may be gone
                            // when the response arrives.
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                ?.finishRefresh()
                            voiceAdapter.setData(it)
                        }

                    },
                    {
                        // Marks the refresh as failed; the current items and page 0 stay as they
                        // are.
                        activity?.runOnUiThread {
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                ?.finishRefresh(false)
                        }
                    })
            }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                // Incremented before the request. On failure it is decremented again, so the next
                // load-more asks for the same page: page 2 fails, goes back to 1, and the retry
                // requests 2.
                page++
                voiceClassViewModel.requestVoiceItem(
                    page,
                    20,
                    voiceClass?.id ?: 0,
                    {
                        activity?.runOnUiThread {
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                ?.finishLoadMore()
                            voiceAdapter.addAllItems(it)
                        }
                    },
                    {
                        activity?.runOnUiThread {
                            page--
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                ?.finishLoadMore(false)
                        }
                    })
            }
    }
}
