/*
 * Shows collected packs in a three-column grid. DataBaseManager.voicePackages is reloaded on every
 * resume, so changes made on other screens show on return. A tap asks VoiceDetailsActivity for an
 * intent for that pack.
 */
package com.ixravo.voice.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.voice.R
import com.ixravo.voice.adapter.VoiceAdapter
import com.ixravo.voice.dao.DataBaseManager
import com.ixravo.voice.ui.VoiceDetailsActivity

/** Collections tab 语音包: the collected packs in the pack grid; a tap opens the pack. */
class CollectPackageFragment : Fragment(R.layout.fragment_collect_list) {
    private val adapter = VoiceAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.collectRecyclerView).also {
            it.layoutManager = GridLayoutManager(requireContext(), 3)
            it.adapter = adapter
        }
        adapter.setOnItemClick { bean ->
            VoiceDetailsActivity.getIntent(requireContext(), bean)?.let { startActivity(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not just once, so the grid matches the database after coming
        // back from a pack.
        adapter.setData(DataBaseManager.voicePackages.toMutableList())
    }
}
