package com.renlalio.baselibrary.bean

/** A server answer: ret (200 = ok), data (text or JSON of the "data" field), msg. */
class ResultBean(val ret: Int, val data: String?, val msg: String?)
