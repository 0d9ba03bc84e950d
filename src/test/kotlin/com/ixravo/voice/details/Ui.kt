package com.ixravo.voice.details

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.ixravo.voice.bean.VoiceItemBean
import com.ixravo.voice.bean.VoicePackageBean
import com.ixravo.voice.ui.VoiceDetailsActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

fun idle(ms: Long = 100) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

// Every field distinct, so a column mix-up shows in a round trip.
fun pack(id: Int, t: String?) = VoicePackageBean(id, t, 3, "4", 5, 10, 7, 8, "9", 1, 11, 12, "13", "14", 15, 16)
fun item(id: Int, t: String?) = VoiceItemBean(id, t, 3, "4", 5, 6, 7, "8", "9", "10", "11", "12")

fun details(p: VoicePackageBean) = Robolectric.buildActivity(VoiceDetailsActivity::class.java,
    VoiceDetailsActivity.getIntent(RuntimeEnvironment.getApplication(), p)).setup().get()

/** Text of view [id] in every row, bound through the list's own adapter. */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.texts(id: Int) = (adapter as RecyclerView.Adapter<ViewHolder>).let { a ->
    (0 until a.itemCount).map { i -> a.createViewHolder(this, 0).also { a.bindViewHolder(it, i) }.itemView.findViewById<TextView>(id).text.toString() }
}

/** View [id] (0: the row itself) of the shown row [i]. */
fun RecyclerView.row(i: Int, id: Int = 0): View {
    idle()
    return findViewHolderForAdapterPosition(i)!!.itemView.let { if (id == 0) it else it.findViewById(id) }
}
