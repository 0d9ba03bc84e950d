/*
 * Shows a draggable menu panel whose entries each push a newly built panel through
 * FloatManager.pushFloatView, while the back control calls popFloatView. Because each click makes
 * a fresh instance, every pushed panel starts at FloatView's default position with its own timer.
 * Dragging uses the same raw-step touch listener as DelayTimeFloatView: ACTION_DOWN records the
 * pointer, and each ACTION_MOVE moves the panel by the step since the last event and calls
 * FloatManager.updateFloatView.
 */
package com.ixravo.voice.floatview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixravo.voice.R
import com.renlalio.baselibrary.utils.dp2Px

class HomeFloatView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defSty: Int = 0
): FloatView(context, attributeSet, defSty){

    /**
     * Kept as a getter because FloatView's init reads it to size maxX and maxY before this class's
     * own fields exist.
     */
    override val viewWidth: Int
        get() = 263f.dp2Px()
    override val viewHeight: Int
        get() = 296f.dp2Px()
    /**
     * Pointer position from the previous event; only differences are used, and it is reset on each
     * ACTION_DOWN so a new drag does not jump by the gap from the last one.
     */
    private var moveX = 0f
    private var moveY = 0f

    init {
        LayoutInflater.from(context).inflate(R.layout.float_home,this,true)
        findViewById<TextView>(R.id.floatHomeGoBack).setOnClickListener {
            FloatManager.popFloatView()
        }
        findViewById<TextView>(R.id.floatHomeDelay).setOnClickListener {
            FloatManager.pushFloatView(DelayTimeFloatView(context))
        }
        findViewById<LinearLayout>(R.id.floatMyVoice).setOnClickListener {
            FloatManager.pushFloatView(MyVoiceFloatView(context))
        }
        findViewById<LinearLayout>(R.id.floatMyCollect).setOnClickListener {
            FloatManager.pushFloatView(VoiceItemFloatView(context))
        }
        findViewById<LinearLayout>(R.id.floatMyPackageCollect).setOnClickListener {
            FloatManager.pushFloatView(VoicePackageFloatView(context))
        }
        // The play-state icon opens a RecordFloatView rather than changing any state in this
        // panel.
        findViewById<ImageView>(R.id.playState).setOnClickListener {
            FloatManager.pushFloatView(RecordFloatView(context))
        }
        setOnTouchListener { view, event ->
            view.performClick()
            if (event == null){
                return@setOnTouchListener false
            }
            when(event.action){
                MotionEvent.ACTION_MOVE -> {
                    val moveXCurrent = event.rawX - moveX
                    val moveYCurrent = event.rawY - moveY
                    moveX = event.rawX
                    moveY = event.rawY
                    moveView(moveXCurrent,moveYCurrent)
                    FloatManager.updateFloatView(this)
                }
                MotionEvent.ACTION_DOWN -> {
                    moveX = event.rawX
                    moveY = event.rawY
                }
            }
            // Consuming ACTION_DOWN keeps the following move events coming to this listener.
            return@setOnTouchListener true
        }
    }


}
