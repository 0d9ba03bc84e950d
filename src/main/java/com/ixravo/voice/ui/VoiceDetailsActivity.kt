/*
 * Shows one voice package passed in as JSON. A background thread loads its cover image and blurs a
 * copy for the backdrop, while the header counters, the like toggle and the collection toggle are
 * filled from the package and local stores. The voice list is fetched page by page through the
 * view model: refresh resets to page zero and replaces the data, and load-more appends the next
 * page. Likes are kept in preferences per user and package, and collections go through
 * DataBaseManager. Leaving the screen stops any playing voice.
 */
package com.ixravo.voice.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.ixravo.voice.R
import com.ixravo.voice.adapter.VoiceDetailsAdapter
import com.ixravo.voice.bean.VoicePackageBean
import com.ixravo.voice.dao.DataBaseManager
import com.ixravo.voice.model.VoiceDetailsViewModel
import com.ixravo.voice.utils.playAndDowning
import com.ixravo.voice.utils.shareVoice
import com.ixravo.voice.utils.gs.UtilBitmap
import com.ixravo.voice.voice.VoiceManager
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.ReportDialog
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.SPUtil
import kotlinx.android.synthetic.main.activity_voice_details.*
import kotlin.concurrent.thread

class VoiceDetailsActivity : AppCompatActivity(R.layout.activity_voice_details) {

    companion object {
        private const val DATA_KEY = "data_k"
        private const val VOICE_PACKAGE_LIKE_K = "voice_package_like_k"

        /**
         * Returns null when there is no context. The package travels as JSON, and voicePackage
         * reads it back under the same key.
         */
        fun getIntent(context: Context?, packageBean: VoicePackageBean): Intent? {
            if (context == null) return null
            return Intent(context, VoiceDetailsActivity::class.java).apply {
                putExtra(DATA_KEY, Gson().toJson(packageBean))
            }
        }

        /**
         * The key joins the constant, the current LoginBean.userId and the package id, so each
         * user has a separate like flag per package. A null bean puts the text null into the key.
         */
        fun putLikeVoice(bean: VoicePackageBean?, isLike: Boolean) {
            SPUtil.getInstance().putBoolean("$VOICE_PACKAGE_LIKE_K${LoginBean.userId}${bean?.id}", isLike)
        }

        fun getLikeVoice(bean: VoicePackageBean): Boolean {
            return SPUtil.getInstance().getBoolean("$VOICE_PACKAGE_LIKE_K${LoginBean.userId}${bean.id}", false)
        }
    }

    /**
     * Index of the last requested list page. Refresh sets it to 0, and load-more increments it and
     * rolls it back on error.
     */
    private var page = 0

    private val voicePackage: VoicePackageBean? by lazy {
        // The package arrives as JSON. A missing extra gives null, and every voicePackage use below
        // is then skipped.
        intent?.getStringExtra(DATA_KEY)?.let { Gson().fromJson(it, VoicePackageBean::class.java) }
    }

    private val voiceDetailsViewModel: VoiceDetailsViewModel by lazy {
        ViewModelProvider(this)[VoiceDetailsViewModel::class.java]
    }

    val adapter = VoiceDetailsAdapter()

    private val reportDialog: ReportDialog by lazy {
        ReportDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).init()

        // Glide's submit().get() blocks, so the load and blur run off the main thread. Any
        // exception, including a failed load, is only printed.
        thread {
            try {
                val drawable = Glide.with(this).load(voicePackage?.image).submit().get()

                // Checked after the blocking load so no blur is done for a closed screen. The UI
                // block checks again because the activity may close in between.
                if(isDestroyed) return@thread

                val blurBitmap = UtilBitmap().blurBitmap(
                    this,
                    drawable.toBitmap(),
                    1f
                )

                runOnUiThread {
                    if (isDestroyed) return@runOnUiThread
                    voiceBackground.setImageBitmap(blurBitmap)
                    Glide.with(this).load(drawable).into(voiceImage)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // like is 1 when this user liked the package, else 0. It is added to playCount in
        // desData2, so a playCount of 41 with a like shows 42.
        val like = voicePackage?.let { if(getLikeVoice(it)) 1 else 0 } ?: 0

        voiceTitle.text = voicePackage?.title
        desData1.text = voicePackage?.viewCount?.toString()
        desData2.text = voicePackage?.let { (it.playCount + like).toString() }
        desData3.text = voicePackage?.likeCount?.toString()
        good.isSelected = like != 0

        voiceDetailsRecyclerView.layoutManager = LinearLayoutManager(this)
        voiceDetailsRecyclerView.adapter = adapter

        voicePackage?.let {
            // Loads page 0 and replaces the adapter data. Errors are ignored here.
            voiceDetailsViewModel.requestData(it.id, page, onSuccess = {
                runOnUiThread {
                    adapter.setData(it)
                }
            }, onError = {

            })
        }

        initListener()
    }

    private fun initListener() {
        report.setOnClickListener {
            reportDialog.show()
        }

        goBack.setOnClickListener {
            finish()
        }

        // The tapped view's selected state is flipped first, and the new state decides whether the
        // item is added or removed.
        adapter.setOnCollection { it, v ->
            v.isSelected = !v.isSelected
            if (v.isSelected) {
                DataBaseManager.addCollection(it)
            } else {
                DataBaseManager.removeCollection(it)
            }
        }

        adapter.setOnItemClick {
            playAndDowning(this, it.file, onStart = {
                adapter.showPlayVoiceView()
            }, onStop = {
                adapter.showStopVoiceView()
            })
        }

        adapter.setOnShare {
            shareVoice(this, it.file)
        }

        // Starts selected when the package is among DataBaseManager.voicePackages.
        desCollect.isSelected = DataBaseManager.voicePackages.contains(voicePackage)
        desCollect.setOnClickListener {
            it.isSelected = !it.isSelected

            if (it.isSelected) {
                voicePackage?.let { pack -> DataBaseManager.addCollection(pack) }
            } else {
                //取消收藏
                voicePackage?.let { pack -> DataBaseManager.removeCollection(pack) }
            }
        }

        detailsRefreshLayout.setOnRefreshListener {
            page = 0
            voicePackage?.let { pack ->
                voiceDetailsViewModel.requestData(pack.id, page, onSuccess = {
                    runOnUiThread {
                        detailsRefreshLayout.finishRefresh()
                        adapter.setData(it)
                    }
                }, onError = {
                    runOnUiThread {
                        detailsRefreshLayout.finishRefresh(false)
                    }
                })
            }
        }

        detailsRefreshLayout.setOnLoadMoreListener {
            // Incremented before the request so it carries the next page number. onError
            // decrements it so a retry asks for the same page again.
            page++
            voicePackage?.let { pack ->
                voiceDetailsViewModel.requestData(pack.id, page, onSuccess = {
                    runOnUiThread {
                        detailsRefreshLayout.finishLoadMore()
                        adapter.addAllItems(it)
                    }
                }, onError = {
                    runOnUiThread {
                        page--
                        detailsRefreshLayout.finishLoadMore(false)
                    }
                })
            }
        }

        good.setOnClickListener {
            it.isSelected = !it.isSelected
            putLikeVoice(voicePackage, it.isSelected)
            // Recomputed from playCount plus the new like state instead of the old text, so
            // repeated toggling never drifts: 41 becomes 42, then 41 again.
            desData2.text = voicePackage?.let { (it.playCount + if(good.isSelected) 1 else 0).toString() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops playback started from item clicks once the screen closes.
        VoiceManager.stop()
    }
}
