// Stand-in for the obfuscated start-up library that HomeActivity initialises; the real one is not
// available, so this does nothing.
package u6e6u6d6u6eb.u6e6u6d6u6eb.u6e6u6d6u6e8

import android.app.Activity

object u6e6u6d6u6e6 {
    @JvmStatic
    fun init(activity: Activity) {
    }
}
