package com.valrobex.adlibrary.util

/** Ad switch; stands in for the ad network's remote setting: on, unless a test sets [switchOn] false. */
object AdUtil {
    var switchOn = true
    fun getAdSwitch(): Boolean = switchOn
}
