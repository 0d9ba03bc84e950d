package com.renlalio.baselibrary.bean

import android.content.Context
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.SPUtil

/** The logged-in user; the companion holds the login state, kept in SPUtil (reloaded when BaseConstant.context changes). */
class LoginBean(val id: Int, val phone: String?, val vip: Int) {
    companion object {
        private const val KEY = "login_user"
        private var context: Context? = null
        @Volatile
        private var user: LoginBean? = null
        private val data = MutableLiveData<LoginBean?>(null)

        /** The current user, null when logged out. */
        val liveData: MutableLiveData<LoginBean?>
            get() = data.also { sync() }

        /** The current user's id, "" when logged out. */
        val userId: String
            get() = sync().let { user?.id?.toString() ?: "" }

        fun isVip(): Boolean = sync().let { (user?.vip ?: 0) > 0 }

        /** "" logs out; otherwise [json] is the server's user object {"id","phone","vip"}: stored and published. */
        fun updateUserInfo(json: String) {
            sync()
            val u = parse(json)
            SPUtil.getInstance().putString(KEY, json)
            publish(u)
        }

        private fun parse(json: String?) = if (json.isNullOrEmpty()) null else Gson().fromJson(json, LoginBean::class.java)

        @Synchronized
        private fun sync() {
            if (context !== BaseConstant.context) {
                context = BaseConstant.context
                publish(parse(SPUtil.getInstance().getString(KEY)))
            }
        }

        private fun publish(u: LoginBean?) {
            user = u
            if (Looper.myLooper() == Looper.getMainLooper()) data.value = u else data.postValue(u)
        }
    }
}
