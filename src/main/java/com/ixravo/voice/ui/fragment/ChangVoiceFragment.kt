/*
 * Home tab that only navigates: each of three views opens its own activity with a plain intent
 * carrying no extras.
 */
package com.ixravo.voice.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.ixravo.voice.R
import com.ixravo.voice.ui.MyVoiceActivity
import com.ixravo.voice.ui.RecordingActivity
import com.ixravo.voice.ui.TextToVoiceActivity

/** Second home tab (变声器): entries to recording, text to voice and my voices. */
class ChangVoiceFragment : Fragment(R.layout.fragment_chang_voice) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The id-to-activity map gives all three views the same listener shape. Each id must exist
        // in fragment_chang_voice, or findViewById returns null and setOnClickListener throws.
        mapOf(
            R.id.changRecord to RecordingActivity::class.java,
            R.id.changTextToVoice to TextToVoiceActivity::class.java,
            R.id.changMyVoice to MyVoiceActivity::class.java
        ).forEach { (id, screen) ->
            view.findViewById<View>(id).setOnClickListener { startActivity(Intent(requireContext(), screen)) }
        }
    }
}
