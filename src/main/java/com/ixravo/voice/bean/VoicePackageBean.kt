package com.ixravo.voice.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A voice pack from the server; collected ones are rows of table VoicePackageBean. Equal by id. */
@Entity
class VoicePackageBean(
    @PrimaryKey val id: Int, val title: String?, val fileCount: Int, val fileSize: String?, val viewCount: Int,
    val playCount: Int, val likeCount: Int, val favCount: Int, val uploadedUser: String?, val isFree: Int,
    val unlockType: Int, val isLocked: Int, val image: String?, val tryFile: String?, val categoryId: Int,
    val isRecommend: Int
) {
    override fun equals(other: Any?) = other is VoicePackageBean && other.id == id
    override fun hashCode() = id
}
