package com.ixravo.voice.bean

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.File

/** A voice the user saved (a file on disk); row of table MyVoiceBean. */
@Entity
class MyVoiceBean(var absolutePath: String?, var fileName: String?, val type: Int) {
    /** Not auto-generated (the DAO binds it as a plain value), so every new bean takes a fresh one. */
    @PrimaryKey
    var id: Long = nextId()

    private fun sibling(name: String) = File(File(absolutePath.orEmpty()).parentFile, name)

    fun isNewNameExists(newName: String): Boolean = sibling(newName).exists()

    fun fileRename(newName: String): Boolean {
        val target = sibling(newName)
        if (target.exists() || !File(absolutePath ?: return false).renameTo(target)) return false
        absolutePath = target.absolutePath
        fileName = target.name
        return true
    }

    companion object {
        private var lastId = 0L

        @Synchronized
        private fun nextId(): Long {
            lastId = maxOf(lastId + 1, System.currentTimeMillis())
            return lastId
        }
    }
}
