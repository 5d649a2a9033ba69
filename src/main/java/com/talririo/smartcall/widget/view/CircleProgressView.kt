/*
 * Draws a square ring-shaped progress indicator in place of ProgressBar's own drawing, tracking
 * prog against maxPro. While loading it shows a grey full ring, a colored arc sized by prog and a
 * centered percentage. In the failed state it shows a darker arc and a centered failure bitmap.
 * Callers advance it with incrementCircleProgressBy and end it with loadFinish or loadFail.
 */
package com.talririo.smartcall.widget.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ProgressBar

import com.talririo.jiafeigou.R

class CircleProgressView(context: Context, attributeSet: AttributeSet) : ProgressBar(context, attributeSet) {

    /**
     * Any assignment schedules a redraw.
     */
    var prog: Int = 0
        set(value) {
            field = value
            invalidate()
        }
    var progressPaint: Paint
    var darkPaint: Paint
    var failPaint: Paint
    var progTextPaint: Paint
    var strokeW = 20f
    var loading: Boolean = true
    var fontH: Float = 0f
    lateinit var rect: RectF
    /**
     * Full scale for prog: 180 draws a complete ring and shows 100%.
     */
    var maxPro = 180

    init {
        loading = true
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressPaint.strokeWidth = strokeW
        progressPaint.style = Paint.Style.STROKE
        progressPaint.color = resources.getColor(R.color.save_color)
        progTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progTextPaint.style = Paint.Style.FILL
        progTextPaint.color = resources.getColor(R.color.contents_text)
        progTextPaint.textAlign = Paint.Align.CENTER
        progTextPaint.textSize = 80f
        darkPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        darkPaint.strokeWidth = strokeW
        darkPaint.style = Paint.Style.STROKE
        darkPaint.color = resources.getColor(R.color.grey)
        failPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        failPaint.style = Paint.Style.STROKE
        failPaint.strokeWidth = strokeW
        failPaint.color = resources.getColor(R.color.dark_grey)
    }

    /**
     * Uses the width spec for both dimensions, so the view is always square and its side is set by
     * the width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        val size = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(size, size)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Insets the bounds by half the stroke width so the 20-pixel stroke stays inside the view;
        // onDraw depends on rect being set here first.
        rect = RectF(strokeW / 2, strokeW / 2, w - strokeW / 2, h - strokeW / 2)
    }

    override fun onDraw(canvas: Canvas) {
        if (loading) {
            canvas.drawArc(rect, -90f, 360f, false, darkPaint)
            // The arc starts at 12 o'clock and sweeps clockwise; prog 90 sweeps 180 degrees.
            canvas.drawArc(rect, -90f, 360 * ((prog.toFloat()) / maxPro), false, progressPaint)
            // The percentage is truncated: prog 45 gives 25%, while prog 1 gives 0.55, which is
            // shown as 0%.
            val s = (prog.toFloat() / maxPro * 100).toInt().toString() + "%"
            canvas.drawText(s, width.toFloat() / 2, height.toFloat() / 2, progTextPaint)
        } else {
            canvas.drawArc(rect, -90f, 360f, false, darkPaint)
            canvas.drawArc(rect, -90f, 360f * (prog.toFloat() / maxPro), false, failPaint)
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.load_fail)
            bitmap?.let {
                // Centers the bitmap by moving half its size back from the view's center.
                canvas.drawBitmap(it, width.toFloat() / 2 - it.width.toFloat() / 2, height.toFloat() / 2 - it.height.toFloat() / 2, failPaint)
            }
        }
    }

    fun incrementCircleProgressBy(by: Int) {
        // Non-positive steps and any step that would pass maxPro are dropped; at prog 170 a step
        // of 20 does nothing, not even a move up to 180.
        if (by > 0 && prog + by <= maxPro) {
            prog += by
            loading = true
            invalidate()
        }
    }

    fun loadFinish() {
        prog = maxPro
        loading = true
        invalidate()
    }

    fun loadFail() {
        // Leaves a quarter arc: 180 / 4 = 45, a 90-degree sweep drawn with failPaint behind the
        // failure icon.
        prog = maxPro / 4
        loading = false
        invalidate()
    }
}
