// Stand-in for the Baidu TTS SDK's logger switch (com.baidu.tts.chainofresponsibility.logger.LoggerProxy).
package com.baidu.tts.chainofresponsibility.logger

object LoggerProxy {
    @JvmStatic
    fun printable(enable: Boolean) {}
}
