/*
 * Keeps its own copy of the saved voices and binds each row to one MyVoiceBean. Tapping the row
 * plays the bean's file through playChangeVoice with its type. The four buttons hand the bean to
 * callbacks the screen registers. The screen does the delete or rename itself, then calls
 * removeItem or changeItem with that same bean object so only its row is updated.
 */
package com.ixravo.voice.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.voice.R
import com.ixravo.voice.bean.MyVoiceBean
import com.ixravo.voice.utils.playChangeVoice

/** Rows of the user's saved voices: name (tap plays it with its effect) and delete / rename / share / export buttons. */
class MyVoiceAdapter : RecyclerView.Adapter<MyVoiceAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.myVoiceName)
        val delete: View = view.findViewById(R.id.myVoiceDelete)
        val rename: View = view.findViewById(R.id.myVoiceRename)
        val share: View = view.findViewById(R.id.myVoiceShare)
        val save: View = view.findViewById(R.id.myVoiceSave)
    }

    /**
     * setData copies into this list, so later changes to the caller's list do not appear until
     * setData is called again.
     */
    private val data = mutableListOf<MyVoiceBean>()
    /**
     * Each callback defaults to a no-op, so a button whose listener was never set does nothing
     * when tapped.
     */
    private var onDelete: (MyVoiceBean) -> Unit = {}
    private var onRename: (MyVoiceBean) -> Unit = {}
    private var onShare: (MyVoiceBean) -> Unit = {}
    private var onSave: (MyVoiceBean) -> Unit = {}

    fun setOnDeleteClickListener(listener: (MyVoiceBean) -> Unit) { onDelete = listener }
    fun setOnRenameClickListener(listener: (MyVoiceBean) -> Unit) { onRename = listener }
    fun setOnShareClickListener(listener: (MyVoiceBean) -> Unit) { onShare = listener }
    fun setOnSaveClickListener(listener: (MyVoiceBean) -> Unit) { onSave = listener }

    fun setData(list: List<MyVoiceBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun removeItem(bean: MyVoiceBean) {
        // Matches by identity (===), not by id. The bean must be the very object given to setData;
        // another object with the same id is not found, and nothing changes.
        val i = data.indexOfFirst { it === bean }
        if (i >= 0) {
            data.removeAt(i)
            notifyItemRemoved(i)
        }
    }

    fun changeItem(bean: MyVoiceBean) {
        val i = data.indexOfFirst { it === bean }
        // Redraws the row in place. After fileRename has changed fileName on this same object,
        // rebinding shows the new name.
        if (i >= 0) notifyItemChanged(i)
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_myvoice, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        holder.name.text = bean.fileName
        // A bean with a null path plays nothing when its row is tapped.
        holder.itemView.setOnClickListener { bean.absolutePath?.let { playChangeVoice(it, bean.type) } }
        holder.delete.setOnClickListener { onDelete(bean) }
        holder.rename.setOnClickListener { onRename(bean) }
        holder.share.setOnClickListener { onShare(bean) }
        holder.save.setOnClickListener { onSave(bean) }
    }
}
