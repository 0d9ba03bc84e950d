/*
 * Tests the Room storage of voice packages, voice items and the user's own recordings. daoRules
 * drives the three DAOs directly on an in-memory database. collectRoundTripAndRename goes through
 * the DataBaseManager helpers, swaps BaseConstant.context and reads the rows back. The beans come
 * from pack and item in Ui.kt, so a swapped column shows up as a JSON mismatch.
 */
package com.ixravo.voice.details

import android.content.ContextWrapper
import android.database.sqlite.SQLiteConstraintException
import androidx.room.Room
import com.google.gson.Gson
import com.ixravo.voice.bean.MyVoiceBean
import com.ixravo.voice.dao.AppDatabase
import com.ixravo.voice.dao.DataBaseManager as Db
import com.renlalio.baselibrary.BaseConstant
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LocalDataTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun json(o: Any) = Gson().toJson(o)

    @Test
    fun daoRules() {
        // Room refuses queries on the main thread, and these DAO calls run synchronously on the
        // test thread, so allowMainThreadQueries is needed.
        val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
        val packs = db.voicePackageDao()
        assertEquals(0, packs.loadAllVoices().size)
        // Both packages have id 5, and the next assertion expects only the later one, "b", to
        // remain: insertVoices replaces on conflict.
        packs.insertVoices(pack(5, "a"), pack(5, "b"))
        assertEquals(json(listOf(pack(5, "b"))), json(packs.loadAllVoices()))
        // insertBothVoice must instead throw on the existing id and leave "b" untouched, as the
        // following line checks.
        assertThrows(SQLiteConstraintException::class.java) { packs.insertBothVoice(pack(5, "c")) }
        assertEquals(listOf("b"), packs.loadAllVoices().map { it.title })
        // Deletion matches on the key alone, so a bean with id 5 and a null title still removes
        // the "b" row.
        packs.deleteVoice(pack(5, null))
        assertEquals(0, packs.loadAllVoices().size)

        val items = db.voiceItemDao()
        items.insertVoices(item(1, "x"), item(2, "y"))
        items.deleteVoice(item(1, null))
        assertEquals(json(listOf(item(2, "y"))), json(items.loadAllVoices()))

        val mine = db.myVoiceDao()
        val v = MyVoiceBean("/d/a.wav", "a.wav", 0)
        mine.insertVoices(v)
        // This bean carries v's id, so the update replaces the inserted row; the next update has
        // no id copied and must change nothing, leaving only "b.wav" with type 2.
        mine.updateVoice(MyVoiceBean("/d/b.wav", "b.wav", 2).apply { id = v.id })
        mine.updateVoice(MyVoiceBean("/d/c.wav", "c.wav", 1))
        assertEquals(listOf("b.wav" to 2), mine.loadAllVoices().map { it.fileName to it.type })
    }

    @Test
    fun collectRoundTripAndRename() {
        val dir = app.filesDir
        File(dir, "a.wav").writeText("A")
        File(dir, "b.wav").writeText("B")
        val v = MyVoiceBean(File(dir, "a.wav").path, "a.wav", 0)
        Db.addMyCollection(v)
        // Renaming onto a file that already exists must fail, and the next line checks that both
        // files keep their contents.
        assertFalse(v.fileRename("b.wav"))
        assertEquals("A" to "B", File(dir, "a.wav").readText() to File(dir, "b.wav").readText())
        // A free name succeeds; the read-back below expects fileName c.wav, with the original
        // content "A" at its absolutePath.
        assertTrue(v.fileRename("c.wav"))
        Db.updateMyVoice(v)
        Db.addCollection(pack(7, "p"))
        Db.addCollection(item(8, "i"))

        BaseConstant.context = ContextWrapper(app) // read back from the database
        assertEquals(json(listOf(pack(7, "p"))), json(Db.voicePackages))
        assertEquals(json(listOf(item(8, "i"))), json(Db.voiceItems))
        val saved = Db.getMyVoicePackages().single()
        assertEquals("c.wav", saved.fileName)
        assertEquals("A", File(saved.absolutePath!!).readText())

        // Removal uses beans that carry only the ids; the context is then replaced again, and both
        // lists must read back empty.
        Db.removeCollection(pack(7, null))
        Db.removeCollection(item(8, null))
        BaseConstant.context = ContextWrapper(app)
        assertEquals(0, Db.voicePackages.size + Db.voiceItems.size)
    }
}
