/*
 * Reads and writes strings, booleans and ints in the base_sp preferences file through one shared
 * instance.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import android.content.SharedPreferences
import com.renlalio.baselibrary.BaseConstant

/** SharedPreferences wrapper; always goes through the current BaseConstant.context. */
class SPUtil private constructor() {
    /**
     * Fetched again on every access, so replacing BaseConstant.context moves later reads and
     * writes to the new context.
     */
    private val sp: SharedPreferences
        get() = BaseConstant.context.getSharedPreferences("base_sp", Context.MODE_PRIVATE)

    fun getString(key: String): String? = sp.getString(key, null)
    /**
     * apply updates memory at once and writes to disk in the background.
     */
    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()
    fun getBoolean(key: String, def: Boolean) = sp.getBoolean(key, def)
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    fun getInt(key: String, def: Int) = sp.getInt(key, def)
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    companion object {
        private val instance = SPUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
