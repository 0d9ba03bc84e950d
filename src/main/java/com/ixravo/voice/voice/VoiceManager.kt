/*
 * Plays one MediaPlayer at a time. play releases any current player, prepares the new one
 * asynchronously and starts it once ready, reporting start and end through callbacks. prepared
 * gates pause, start and the position queries, so these do nothing or return 0 before preparation
 * or after stop.
 */
package com.ixravo.voice.voice

import android.media.MediaPlayer

/** The app's single audio player; call it on the main thread, its callbacks arrive there too. */
object VoiceManager {
    private var player: MediaPlayer? = null
    private var prepared = false

    fun play(path: String, onStart: () -> Unit, onComplete: () -> Unit) {
        stop()
        val p = MediaPlayer()
        player = p
        // The identity check ignores callbacks from a player that a newer play has already
        // replaced. Without it, a stale completion could stop the current sound and fire the old
        // onComplete.
        val end = { if (player === p) { stop(); onComplete() } }
        p.setOnPreparedListener { if (player === p) { prepared = true; p.start(); onStart() } }
        p.setOnCompletionListener { end() }
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener.
        p.setOnErrorListener { _, _, _ -> end(); true }
        try {
            p.setDataSource(path)
            p.prepareAsync()
        } catch (e: Exception) {
            end()
        }
    }

    fun pause() { if (prepared) player?.pause() }

    fun start() { if (prepared) player?.start() }

    fun currentPosition(): Int = if (prepared) player?.currentPosition ?: 0 else 0

    fun getDuration(): Int = if (prepared) player?.duration ?: 0 else 0

    fun stop() {
        // stop never calls onComplete; only the player's own end or error does.
        player?.release()
        player = null
        prepared = false
    }
}
