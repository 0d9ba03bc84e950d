package com.ixravo.voice.floatview

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager

/** Shows the float bubble and the panels opened from it as overlay windows; only the top of the stack is visible. */
object FloatManager {
    private val stack = mutableListOf<FloatView>()

    private fun windowManager(view: View) = view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /** Shows the bubble anew. [context] must be visual (an Activity): FloatView reads context.display. */
    fun showFloat(context: Context) {
        dismissFloat()
        pushFloatView(EntranceFloatView(context))
    }

    /** Hides the view on top (it stays attached, so the bubble keeps FrontService running) and shows [view]. */
    fun pushFloatView(view: FloatView) {
        stack.lastOrNull()?.visibility = View.GONE
        stack.add(view)
        windowManager(view).addView(view, WindowManager.LayoutParams(
            view.viewWidth, view.viewHeight, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
            x = view.currentX
            y = view.currentY
        })
    }

    fun popFloatView() {
        val top = stack.removeLastOrNull() ?: return
        windowManager(top).removeView(top)
        stack.lastOrNull()?.visibility = View.VISIBLE
    }

    fun updateFloatView(view: FloatView) {
        val params = view.layoutParams as? WindowManager.LayoutParams ?: return
        if (view !in stack) return
        params.x = view.currentX
        params.y = view.currentY
        windowManager(view).updateViewLayout(view, params)
    }

    fun dismissFloat() {
        // runCatching: a view may already be gone from its window manager (e.g. a new test's window manager).
        stack.asReversed().forEach { runCatching { windowManager(it).removeView(it) } }
        stack.clear()
    }
}
