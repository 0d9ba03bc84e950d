package com.ixravo.voice.floatview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import com.ixravo.voice.R
import com.renlalio.baselibrary.utils.dp2Px

/** Base of the panels opened from HomeFloatView: own layout, go back, drag, a status line and list rows. */
@SuppressLint("ClickableViewAccessibility")
abstract class FloatPanelView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defSty: Int = 0
) : FloatView(context, attributeSet, defSty) {

    override val viewWidth: Int
        get() = 263f.dp2Px()
    override val viewHeight: Int
        get() = 296f.dp2Px()
    private var moveX = 0f
    private var moveY = 0f
    protected val status: TextView by lazy { findViewById(R.id.floatPanelStatus) }

    /** Inflates [layout] (with floatPanelGoBack, floatPanelStatus, maybe floatPanelList); wires go back and drag. */
    protected fun initPanel(layout: Int) {
        LayoutInflater.from(context).inflate(layout, this, true)
        findViewById<TextView>(R.id.floatPanelGoBack).setOnClickListener { FloatManager.popFloatView() }
        setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                moveView(event.rawX - moveX, event.rawY - moveY)
                FloatManager.updateFloatView(this)
            }
            moveX = event.rawX
            moveY = event.rawY
            true
        }
    }

    /** Fills floatPanelList with one row per name; a tap on row i calls [onClick] with i. */
    protected fun setRows(names: List<String?>, onClick: (Int) -> Unit) {
        val list = findViewById<LinearLayout>(R.id.floatPanelList)
        list.removeAllViews()
        names.forEachIndexed { i, name ->
            val row = LayoutInflater.from(context).inflate(R.layout.float_item, list, false) as TextView
            row.text = name
            row.setOnClickListener { onClick(i) }
            list.addView(row)
        }
        status.text = if (names.isEmpty()) "暂无内容" else ""
    }

    /** Plays through playAction: the status line counts the delay down, then [start] runs. */
    protected fun playDelayed(name: String?, start: () -> Unit) {
        if (isPlay) return
        playAction({ status.text = "${delayTime - it}秒后播放" }, {
            status.text = "播放：$name"
            start()
        })
    }

    /** Sets the status line from any thread. */
    protected fun showStatus(text: String) {
        post { status.text = text }
    }
}
