package com.ixravo.voice.bean

/** A voice-pack category from the server (getVoiceCagetory). */
class VoiceClassBean(val id: Int, val name: String, val image: String, val theOrder: String)
