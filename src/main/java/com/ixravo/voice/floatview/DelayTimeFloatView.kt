/*
 * Shows a draggable panel with eight delay choices and a back control that calls
 * FloatManager.popFloatView. Each choice's click handler clears the selected state on all eight
 * rows, marks the clicked row, then writes its value to the shared FloatView.delayTime. That write
 * also saves the value through SPUtil, so playAction in any FloatView reads it and it survives
 * restarts. Dragging goes through a touch listener that turns raw pointer steps into moveView
 * calls, then hands the view to FloatManager.updateFloatView.
 */
package com.ixravo.voice.floatview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixravo.voice.R
import com.renlalio.baselibrary.utils.dp2Px

class DelayTimeFloatView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defSty: Int = 0
): FloatView(context, attributeSet, defSty){

    /**
     * Must stay a getter with no backing field: FloatView's init reads it to compute maxX and maxY
     * before this class's own fields are set, so a stored value would still be 0 there.
     */
    override val viewWidth: Int
        get() = 208f.dp2Px()
    override val viewHeight: Int
        get() = 234f.dp2Px()
    /**
     * Lazy so the lookups run on the first click, after init has inflated the layout; every click
     * handler uses it to clear the previous selection.
     */
    private val delayTimeViews by lazy {
        arrayOf(
            findViewById<RelativeLayout>(R.id.delayTime0),
            findViewById<RelativeLayout>(R.id.delayTime1),
            findViewById<RelativeLayout>(R.id.delayTime2),
            findViewById<RelativeLayout>(R.id.delayTime3),
            findViewById<RelativeLayout>(R.id.delayTime4),
            findViewById<RelativeLayout>(R.id.delayTime5),
            findViewById<RelativeLayout>(R.id.delayTime6),
            findViewById<RelativeLayout>(R.id.delayTime7)
        )
    }

    /**
     * Last raw screen position of the pointer, set on ACTION_DOWN and after each move, so each
     * ACTION_MOVE yields only the step since the previous event.
     */
    private var moveX = 0f
    private var moveY = 0f

    init {
        // Must run first: every findViewById below searches the layout attached to this view.
        LayoutInflater.from(context).inflate(R.layout.float_delaytime,this,true)
        findViewById<TextView>(R.id.floatDelayGoBack).setOnClickListener {
            FloatManager.popFloatView()
        }
        // The rows map in order to delays of 0, 2, 3, 4, 5, 6, 8 and 10; with 0, playAction runs
        // its action on the first tick.
        findViewById<RelativeLayout>(R.id.delayTime0).setOnClickListener{
            delayTimeViews.forEach {
                it.isSelected = false
            }
            it.isSelected = true
            delayTime = 0
        }
        findViewById<RelativeLayout>(R.id.delayTime1).setOnClickListener{
            delayTimeViews.forEach {
                it.isSelected = false
            }
            it.isSelected = true
            delayTime = 2
        }
        findViewById<RelativeLayout>(R.id.delayTime2).setOnClickListener{
            delayTimeViews.forEach {
                it.isSelected = false
            }
            it.isSelected = true
            delayTime = 3
        }
        findViewById<RelativeLayout>(R.id.delayTime3).setOnClickListener{
            delayTimeViews.forEach {
                it.isSelected = false
            }
            it.isSelected = true
            delayTime = 4
        }
        findViewById<RelativeLayout>(R.id.delayTime4).setOnClickListener{
            delayTimeViews.forEach {
                it.isSelected = false
            }
            it.isSelected = true
            delayTime = 5
        }
        findViewById<RelativeLayout>(R.id.delayTime5).setOnClickListener{
            delayTimeViews.forEach {
                it.isSelected = false
            }
            it.isSelected = true
            delayTime = 6
        }
        findViewById<RelativeLayout>(R.id.delayTime6).setOnClickListener{
            delayTimeViews.forEach {
                it.isSelected = false
            }
            it.isSelected = true
            delayTime = 8
        }
        findViewById<RelativeLayout>(R.id.delayTime7).setOnClickListener{
            delayTimeViews.forEach {
                it.isSelected = false
            }
            it.isSelected = true
            delayTime = 10
        }
        setOnTouchListener { view, event ->
            view.performClick()
            if (event == null){
                return@setOnTouchListener false
            }
            when(event.action){
                MotionEvent.ACTION_MOVE -> {
                    // Example: ACTION_DOWN at rawX 100 and a move to 130 give a step of 30, so
                    // currentX grows by 30 and is then clamped to 0..maxX by its setter.
                    val moveXCurrent = event.rawX - moveX
                    val moveYCurrent = event.rawY - moveY
                    moveX = event.rawX
                    moveY = event.rawY
                    moveView(moveXCurrent,moveYCurrent)
                    // Runs after every step, so the new currentX and currentY reach FloatManager
                    // while the finger is still moving.
                    FloatManager.updateFloatView(this)
                }
                MotionEvent.ACTION_DOWN -> {
                    moveX = event.rawX
                    moveY = event.rawY
                }
            }
            // Returning true also consumes ACTION_DOWN, which keeps the later move events coming
            // to this listener.
            return@setOnTouchListener true
        }
    }

}
