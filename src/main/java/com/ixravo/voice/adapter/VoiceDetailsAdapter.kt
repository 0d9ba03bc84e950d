/*
 * Binds voice files to rows and tracks two of them: the bean tapped last and the bean shown as
 * playing. A tap stores the bean as clicked before calling the screen's callback. When playback
 * starts, the screen calls showPlayVoiceView, which makes that clicked bean the playing one;
 * showStopVoiceView clears it. Each bind reads the collect button's selected state from
 * DataBaseManager.
 */
package com.ixravo.voice.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.voice.R
import com.ixravo.voice.bean.VoiceItemBean
import com.ixravo.voice.dao.DataBaseManager

/** List of voice files: title, play, share and collect (selected when collected). */
class VoiceDetailsAdapter : RecyclerView.Adapter<VoiceDetailsAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private val items = mutableListOf<VoiceItemBean>()
    /**
     * Set on every tap, even if playback never starts; it only becomes the playing bean through
     * showPlayVoiceView.
     */
    private var clicked: VoiceItemBean? = null
    private var playing: VoiceItemBean? = null
    private var onItemClick: (VoiceItemBean) -> Unit = {}
    private var onShare: (VoiceItemBean) -> Unit = {}
    private var onCollection: (VoiceItemBean, View) -> Unit = { _, _ -> }

    fun setOnItemClick(listener: (VoiceItemBean) -> Unit) { onItemClick = listener }
    fun setOnShare(listener: (VoiceItemBean) -> Unit) { onShare = listener }
    fun setOnCollection(listener: (VoiceItemBean, View) -> Unit) { onCollection = listener }

    fun setData(list: List<VoiceItemBean>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun addAllItems(list: List<VoiceItemBean>) {
        items.addAll(list)
        notifyItemRangeInserted(items.size - list.size, list.size)
    }

    /** Marks the row clicked last as playing. */
    fun showPlayVoiceView() {
        playing = clicked
        // A full refresh is needed because the position of the previously playing row is not kept,
        // and that row must be redrawn too.
        notifyDataSetChanged()
    }

    fun showStopVoiceView() {
        playing = null
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.packs_item_file, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = items[position]
        val v = holder.itemView
        v.findViewById<TextView>(R.id.fileTitle).text = bean.title
        val play = v.findViewById<TextView>(R.id.filePlay)
        // Compared with equals, that is by id, so the same file in a reloaded list still shows as
        // playing.
        play.isSelected = bean == playing
        play.text = if (play.isSelected) "播放中" else "播放"
        val click = View.OnClickListener { clicked = bean; onItemClick(bean) }
        play.setOnClickListener(click)
        v.setOnClickListener(click)
        v.findViewById<View>(R.id.fileShare).setOnClickListener { onShare(bean) }
        val collect = v.findViewById<View>(R.id.fileCollect)
        // voiceItems returns a fresh copy of the collection on each call, so every bind copies the
        // list and checks membership by id.
        collect.isSelected = DataBaseManager.voiceItems.contains(bean)
        // The view is passed so the callback can flip its selected state right after changing the
        // collection.
        collect.setOnClickListener { onCollection(bean, it) }
    }
}
