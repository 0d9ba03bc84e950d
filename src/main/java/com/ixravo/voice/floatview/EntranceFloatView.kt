/*
 * Draws a small draggable bubble that starts FrontService when attached to a window, stops it when
 * detached, and opens the home panel on a tap. Touch handling tells a tap from a drag by adding up
 * how far the pointer moved since ACTION_DOWN, moving the bubble on each step the same way the
 * other panels do.
 */
package com.ixravo.voice.floatview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import com.ixravo.voice.FrontService
import com.ixravo.voice.R
import com.renlalio.baselibrary.utils.dp2Px
import kotlin.math.abs

class EntranceFloatView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?=null,
    defSty:Int = 0
): FloatView(context, attributeSet, defSty) {

    private var moveX = 0f
    private var moveY = 0f
    /**
     * Sum of |dx| + |dy| in pixels since the last ACTION_DOWN; for example, steps of (2, 1) and
     * (1, 0) total 4, still under the tap limit of 5.
     */
    private var totalMove = 0f

    override val viewWidth: Int
        get() = 50f.dp2Px()
    override val viewHeight: Int
        get() = 50f.dp2Px()

    init {
        LayoutInflater.from(context).inflate(R.layout.float_entrance,this,true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        context.startService(Intent(context,FrontService::class.java))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        context.stopService(Intent(context,FrontService::class.java))
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null){
            return false
        }
        when(event.action){
            MotionEvent.ACTION_MOVE -> {
                val moveXCurrent = event.rawX - moveX
                val moveYCurrent = event.rawY - moveY
                moveX = event.rawX
                moveY = event.rawY
                moveView(moveXCurrent,moveYCurrent)
                totalMove += (abs(moveXCurrent)+ abs(moveYCurrent))
                FloatManager.updateFloatView(this)
            }
            MotionEvent.ACTION_DOWN -> {
                moveX = event.rawX
                moveY = event.rawY
                // Reset on each press, so distance from an earlier drag cannot turn a tap into a
                // drag.
                totalMove  = 0f
            }
            MotionEvent.ACTION_UP ->{
                // a release with hardly any drag counts as a tap
                if (totalMove < 5f){
                    // Each tap builds a new HomeFloatView, so its timer and starting position are
                    // fresh.
                    FloatManager.pushFloatView(HomeFloatView(context))
                }
            }
        }
        // Consuming every event, ACTION_DOWN included, is what lets the later MOVE and UP events
        // reach this method.
        return true
    }

}
