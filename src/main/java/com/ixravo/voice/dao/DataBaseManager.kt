/*
 * Every public call first runs open(). open() compares BaseConstant.context with the context used
 * last; when they differ, it builds a new database and reloads all three tables into in-memory
 * lists. Writes go to the database first and then to the matching list. Reads return copies, so
 * callers never hold the live lists. Every entry point is synchronized on the object, so opening
 * and list updates do not interleave.
 */
package com.ixravo.voice.dao

import android.content.Context
import androidx.room.Room
import com.ixravo.voice.bean.MyVoiceBean
import com.ixravo.voice.bean.VoiceItemBean
import com.ixravo.voice.bean.VoicePackageBean
import com.renlalio.baselibrary.BaseConstant

/**
 * Collected voice files / packs and saved voices: synchronous (main thread allowed), backed by AppDatabase
 * and mirrored in memory; reopened whenever BaseConstant.context changes.
 */
object DataBaseManager {
    private var context: Context? = null
    private lateinit var database: AppDatabase
    private val packs = mutableListOf<VoicePackageBean>()
    private val items = mutableListOf<VoiceItemBean>()
    private val mine = mutableListOf<MyVoiceBean>()

    private fun open(): AppDatabase {
        val c = BaseConstant.context
        // Compared by identity, so any different Context object triggers a new database and a full
        // reload.
        if (c !== context) {
            context = c
            // allowMainThreadQueries lets the synchronous DAO calls run on the UI thread without
            // Room throwing.
            database = Room.databaseBuilder(c, AppDatabase::class.java, "voice.db").allowMainThreadQueries().build()
            packs.clear()
            packs.addAll(database.voicePackageDao().loadAllVoices())
            items.clear()
            items.addAll(database.voiceItemDao().loadAllVoices())
            mine.clear()
            mine.addAll(database.myVoiceDao().loadAllVoices())
        }
        return database
    }

    /** Collected packs, oldest first (a copy). */
    val voicePackages: List<VoicePackageBean>
        @Synchronized get() = open().let { packs.toList() }

    /** Collected voice files, oldest first (a copy). */
    val voiceItems: List<VoiceItemBean>
        @Synchronized get() = open().let { items.toList() }

    @Synchronized
    fun addCollection(bean: VoiceItemBean) {
        open().voiceItemDao().insertVoices(bean)
        // Removing and then adding moves a re-collected bean to the end. Since equals compares
        // ids, the list holds each id once, in the order of its latest collection.
        items.remove(bean)
        items.add(bean)
    }

    @Synchronized
    fun addCollection(bean: VoicePackageBean) {
        open().voicePackageDao().insertVoices(bean)
        packs.remove(bean)
        packs.add(bean)
    }

    @Synchronized
    fun removeCollection(bean: VoiceItemBean) {
        open().voiceItemDao().deleteVoice(bean)
        items.remove(bean)
    }

    @Synchronized
    fun removeCollection(bean: VoicePackageBean) {
        open().voicePackageDao().deleteVoice(bean)
        packs.remove(bean)
    }

    @Synchronized
    fun addMyCollection(bean: MyVoiceBean) {
        open().myVoiceDao().insertVoices(bean)
        // MyVoiceBean has no equals override, so matching is by id here. A bean with the same id
        // replaces the earlier entry, just as the REPLACE insert does in the table.
        mine.removeAll { it.id == bean.id }
        mine.add(bean)
    }

    /** Saved voices, oldest first (a new list). */
    @Synchronized
    fun getMyVoicePackages(): MutableList<MyVoiceBean> = open().let { mine.toMutableList() }

    @Synchronized
    fun removeMyCollection(bean: MyVoiceBean) {
        open().myVoiceDao().deleteVoice(bean)
        mine.removeAll { it.id == bean.id }
    }

    /** Rewrites the row with bean.id (after a rename). */
    @Synchronized
    fun updateMyVoice(bean: MyVoiceBean) {
        open().myVoiceDao().updateVoice(bean)
        val i = mine.indexOfFirst { it.id == bean.id }
        // If the id is not in the list, only the database row is rewritten and the list stays as
        // it was.
        if (i >= 0) mine[i] = bean
    }
}
