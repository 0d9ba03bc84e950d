/*
 * Holds the packs shown in the grid and binds each row by looking up views in the inflated item
 * layout; covers load through Glide from the bean's image. setData replaces the list (null clears
 * it), while addAllItems appends a page and notifies only the new range. A row tap hands its bean
 * to the registered callback.
 */
package com.ixravo.voice.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixravo.voice.R
import com.ixravo.voice.bean.VoicePackageBean

/** Grid of voice packs: cover, title and a free / VIP / video-unlock mark. */
class VoiceAdapter : RecyclerView.Adapter<VoiceAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private val items = mutableListOf<VoicePackageBean>()
    private var onItemClick: (VoicePackageBean) -> Unit = {}

    fun setOnItemClick(listener: (VoicePackageBean) -> Unit) { onItemClick = listener }

    fun setData(list: List<VoicePackageBean>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun addAllItems(list: List<VoicePackageBean>?) {
        if (list.isNullOrEmpty()) return
        items.addAll(list)
        // The range starts at the old size. For example, 20 items plus a page of 10 gives start 20
        // and count 10.
        notifyItemRangeInserted(items.size - list.size, list.size)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.packs_item_pack, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = items[position]
        val v = holder.itemView
        Glide.with(v).load(bean.image).into(v.findViewById<ImageView>(R.id.packCover))
        v.findViewById<TextView>(R.id.packTitle).text = bean.title
        // isFree is checked first, so a free pack with unlockType 2 still shows the free mark. Any
        // pack that is neither free nor unlockType 2 gets the VIP mark.
        val (mark, color) = when {
            bean.isFree == 1 -> "免费" to 0xFF2E9D4F
            bean.unlockType == 2 -> "看视频" to 0xFF3F7FFF
            else -> "VIP" to 0xFFE0661F
        }
        // The colours are Long literals with full alpha. toInt keeps the low 32 bits, which is the
        // ARGB int that setBackgroundColor takes.
        v.findViewById<TextView>(R.id.packMark).apply { text = mark; setBackgroundColor(color.toInt()) }
        v.setOnClickListener { onItemClick(bean) }
    }
}
