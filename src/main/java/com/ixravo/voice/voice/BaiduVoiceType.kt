package com.ixravo.voice.voice

/** Synthesizer voices: [code] is the speaker id (PARAM_SPEAKER), [nickName] goes into file names. */
enum class BaiduVoiceType(val code: String, val nickName: String) {
    voice1("0", "度小美"), voice2("1", "度小宇"), voice3("3", "度逍遥"), voice4("4", "度丫丫")
}
