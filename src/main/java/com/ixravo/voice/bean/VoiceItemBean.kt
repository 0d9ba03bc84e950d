package com.ixravo.voice.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A voice file from the server (file = its URL); collected ones are rows of table VoiceItemBean. Equal by id. */
@Entity
class VoiceItemBean(
    @PrimaryKey val id: Int, val title: String?, val playCount: Int, val contentId: String?, val isFree: Int,
    val unlockType: Int, val isLocked: Int, val image: String?, val tryFile: String?, val size: String?,
    val file: String?, val contentTitle: String?
) {
    override fun equals(other: Any?) = other is VoiceItemBean && other.id == id
    override fun hashCode() = id
}
