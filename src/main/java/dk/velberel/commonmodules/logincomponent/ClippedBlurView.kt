/*
 * Clips the blur view's drawing to a rounded rectangle set slightly inside its edges, so the blur
 * shows with rounded corners.
 */
package dk.velberel.commonmodules.logincomponent

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import eightbitlab.com.blurview.BlurView

open class ClippedBlurView : BlurView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun draw(canvas: Canvas) {
        val path = Path()

        // Corner radius converted from dp to pixels using the display density
        val cornerPx = Math.round(10f * context.resources.displayMetrics.density)

        // The rectangle is inset 1 px at left and top and 2 px at right and bottom; a 100x50 view
        // gives bounds 1,1 to 98,48.
        val border = RectF(1f, 1f, width.toFloat() - 2, height.toFloat() - 2)


        path.addRoundRect(border, cornerPx.toFloat(), cornerPx.toFloat(), Path.Direction.CW)

        // The clip must be set before super.draw, or the blur would be drawn with square corners.
        canvas.clipPath(path)
        super.draw(canvas)
    }
}
