// Stand-in for FMOD's Java part (org.fmod.FMOD from fmod.jar), not served by any registry:
// init only records the context; the sound work is in the native libraries ChangeUtils loads.
package org.fmod

import android.content.Context

object FMOD {
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context): Boolean {
        this.context = context.applicationContext
        return true
    }
}
