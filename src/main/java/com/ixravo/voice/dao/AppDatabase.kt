/*
 * Declares the Room schema, with one table per entity, and the three DAOs over those tables.
 * AppDatabase_Impl supplies the concrete database, and DataBaseManager opens it. Only MyVoiceDao
 * has an update, used for renamed voices; the collection DAOs just insert, delete and load. Each
 * load returns every row of its table as an array, with no ORDER BY.
 */
package com.ixravo.voice.dao

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.Update
import com.ixravo.voice.bean.MyVoiceBean
import com.ixravo.voice.bean.VoiceItemBean
import com.ixravo.voice.bean.VoicePackageBean

/** The app's Room database; its implementation is the hand-written AppDatabase_Impl (Room's compiler is not run). */
@Database(entities = [MyVoiceBean::class, VoiceItemBean::class, VoicePackageBean::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun myVoiceDao(): MyVoiceDao
    abstract fun voiceItemDao(): VoiceItemDao
    abstract fun voicePackageDao(): VoicePackageDao
}

/** Saved voices; implemented by MyVoiceDao_Impl. */
@Dao
interface MyVoiceDao {
    /**
     * REPLACE means inserting a bean whose id already exists overwrites that row instead of
     * failing. DataBaseManager's add methods rely on this when an item is collected again.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVoices(vararg voiceItems: MyVoiceBean)

    /**
     * Declared without a conflict strategy, unlike insertVoices above.
     */
    @Insert
    fun insertBothVoice(voiceItem: MyVoiceBean)

    @Delete
    fun deleteVoice(voiceItem: MyVoiceBean)

    @Update
    fun updateVoice(voiceItem: MyVoiceBean)

    @Query("SELECT * FROM MyVoiceBean")
    fun loadAllVoices(): Array<MyVoiceBean>
}

/** Collected voice files; implemented by VoiceItemDao_Impl. */
@Dao
interface VoiceItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVoices(vararg voiceItems: VoiceItemBean)

    @Insert
    fun insertBothVoice(voiceItem: VoiceItemBean)

    @Delete
    fun deleteVoice(voiceItem: VoiceItemBean)

    @Query("SELECT * FROM VoiceItemBean")
    fun loadAllVoices(): Array<VoiceItemBean>
}

/** Collected voice packs; implemented by VoicePackageDao_Impl. */
@Dao
interface VoicePackageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVoices(vararg voiceBeans: VoicePackageBean)

    @Insert
    fun insertBothVoice(voiceBean: VoicePackageBean)

    @Delete
    fun deleteVoice(voiceBean: VoicePackageBean)

    @Query("SELECT * FROM VoicePackageBean")
    fun loadAllVoices(): Array<VoicePackageBean>
}
