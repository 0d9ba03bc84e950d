/*
 * Base class for the floating panels: it keeps a panel's position inside the real screen size,
 * moves it by pointer steps, and offers a once-a-second countdown helper. Subclasses supply
 * viewWidth and viewHeight, call moveView from their touch handling and may call playAction. The
 * companion's delayTime is a single value shared by every panel and saved through SPUtil under
 * DELAY_TIME_s, with 3 as the default.
 */
package com.ixravo.voice.floatview

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.widget.FrameLayout
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.iLog
import java.util.Timer
import java.util.TimerTask

abstract class FloatView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defSty: Int = 0
) : FrameLayout(context,attributeSet,defSty) {

    /**
     * Largest allowed currentX: real screen width minus panel width, e.g. 1080 - 500 = 580;
     * computed once on first use.
     */
    private val maxX by lazy {
        val point = Point()
        context.display?.getRealSize(point)
        point.x - viewWidth
    }
    private val maxY by lazy {
        val point = Point()
        context.display?.getRealSize(point)
        point.y - viewHeight
    }

    abstract val viewWidth: Int
    abstract val viewHeight: Int

    /**
     * The setter clamps to 0..maxX: -20 becomes 0, and 900 becomes 580 on the screen above.
     */
    var currentX = 0
        set(value) {
            if (value < 0) {
                field = 0
            } else if (value > maxX) {
                field = maxX
            } else {
                field = value
            }
        }
    var currentY = 0
        set(value) {
            if (value < 0) {
                field = 0
            } else if (value > maxY) {
                field = maxY
            } else {
                field = value
            }
        }

    protected fun moveView(moveX: Float,moveY: Float){
        // Truncates after adding, so fractions are dropped on each step: 10 + 0.6 gives 10.
        currentX = (currentX + moveX).toInt()
        currentY = (currentY + moveY).toInt()
    }

    companion object{
        var delayTime = SPUtil.getInstance().getInt("DELAY_TIME_s",3)
        set(value) {
            field = value
            SPUtil.getInstance().putInt("DELAY_TIME_s",value)
        }
    }

    protected var isPlay = false
    protected val timer = Timer()

    init {
        currentX = maxX
        // Starts at the right edge and 70% of the way down the allowed range; maxY 1700 gives
        // currentY 1190.
        currentY = (0.7f * maxY).toInt()
    }

    // A removed view is never shown again (each push makes a new one), so its timer thread ends here.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer.cancel()
    }

    // Ticks once a second on the UI thread and runs action after delayTime ticks
    protected fun playAction(downTime:(Int)->Unit, action:() -> Unit){
        // Read and changed only inside the posted block, so it is touched on the UI thread alone.
        var tick = 0
        isPlay = true
        timer.schedule(object : TimerTask(){
            override fun run() {
                iLog("倒计时","倒计时")
                post {
                    // With delayTime 3 this calls downTime(0), (1) and (2), then action on the
                    // fourth tick, about 3 s after the start; delayTime is read on every tick, so
                    // a change mid-countdown applies at once.
                    if (tick >= delayTime){
                        action()
                        isPlay = false
                        // This is the TimerTask's cancel, since the posted lambda has none of its
                        // own; it stops only this task and leaves the timer usable.
                        cancel()
                    }else{
                        downTime(tick)
                    }
                    tick++
                }
            }
        },0,1000)
    }
}
