/*
 * Lists the collected voice files from DataBaseManager.voiceItems, reloading on every resume and
 * after each uncollect. A tap plays through playAndDowning, which fetches the file if needed and
 * drives the adapter's play and stop views. Share goes through shareVoice, and playback stops when
 * the fragment is destroyed.
 */
package com.ixravo.voice.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.voice.R
import com.ixravo.voice.adapter.VoiceDetailsAdapter
import com.ixravo.voice.dao.DataBaseManager
import com.ixravo.voice.utils.playAndDowning
import com.ixravo.voice.utils.shareVoice
import com.ixravo.voice.voice.VoiceManager

/** Collections tab 语音文件: the collected voice files (play, share, uncollect). */
class CollectItemFragment : Fragment(R.layout.fragment_collect_list) {
    private val adapter = VoiceDetailsAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.collectRecyclerView).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // Uncollecting rereads the whole list from the database instead of removing the row from
        // the adapter.
        adapter.setOnCollection { bean, _ ->
            DataBaseManager.removeCollection(bean)
            refresh()
        }
        adapter.setOnItemClick {
            // onStart and onStop arrive on the main thread after any download, so the adapter's
            // views change only when playback really starts or ends.
            playAndDowning(it.file, { adapter.showPlayVoiceView() }, { adapter.showStopVoiceView() })
        }
        adapter.setOnShare { shareVoice(it.file) }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // VoiceManager is app-wide, so without this a file started here would keep playing after
        // the tab is gone.
        VoiceManager.stop()
    }

    /**
     * toMutableList copies, so the adapter never holds the database's own list.
     */
    private fun refresh() = adapter.setData(DataBaseManager.voiceItems.toMutableList())
}
