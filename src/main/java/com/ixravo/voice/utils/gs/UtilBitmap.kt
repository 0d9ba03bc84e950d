package com.ixravo.voice.utils.gs

import android.content.Context
import android.graphics.Bitmap
import kotlin.math.max
import kotlin.math.roundToInt

/** Blur in plain Kotlin: three box-blur passes each way (close to a gaussian). */
class UtilBitmap {
    /** Returns a blurred copy of [bitmap] scaled by [scale] (1f = same size). */
    fun blurBitmap(context: Context, bitmap: Bitmap, scale: Float): Bitmap {
        val w = max(1, (bitmap.width * scale).roundToInt())
        val h = max(1, (bitmap.height * scale).roundToInt())
        val src = Bitmap.createScaledBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false), w, h, true)
        val px = IntArray(w * h)
        val tmp = IntArray(w * h)
        src.getPixels(px, 0, w, 0, 0, w, h)
        val r = max(1, max(w, h) / 24)
        repeat(3) {
            rowsTransposed(px, tmp, w, h, r)
            rowsTransposed(tmp, px, h, w, r)
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888)
    }

    /** Box-blurs each row of [src] (w x h) with radius [r] and writes it as a column of [dst] (h x w). */
    private fun rowsTransposed(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int) {
        val div = 2 * r + 1
        val sum = IntArray(4)
        for (y in 0 until h) {
            val row = y * w
            sum.fill(0)
            for (i in -r..r) add(sum, src[row + i.coerceIn(0, w - 1)], 1)
            for (x in 0 until w) {
                dst[x * h + y] = (sum[0] / div shl 24) or (sum[1] / div shl 16) or (sum[2] / div shl 8) or (sum[3] / div)
                add(sum, src[row + minOf(x + r + 1, w - 1)], 1)
                add(sum, src[row + max(x - r, 0)], -1)
            }
        }
    }

    private fun add(sum: IntArray, c: Int, sign: Int) {
        sum[0] += sign * (c ushr 24)
        sum[1] += sign * (c shr 16 and 255)
        sum[2] += sign * (c shr 8 and 255)
        sum[3] += sign * (c and 255)
    }
}
