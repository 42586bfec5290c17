/*
 * Maps a sub-rectangle of a region that fills the current GL viewport to a pixel scissor box, and
 * switches scissor testing on and off. Call set before enable so that box holds the mapped
 * rectangle.
 */
package ly.img.android.opengl.canvas

import android.graphics.RectF
import android.opengl.GLES20.*
import kotlin.math.roundToInt

/** Clips drawing to [area]'s part of the viewport, which [region] fills. */
class GlClearScissor {
    private val box = IntArray(4)

    fun set(area: RectF, region: RectF): GlClearScissor {
        glGetIntegerv(GL_VIEWPORT, box, 0)
        val scaleX = box[2] / region.width()
        val scaleY = box[3] / region.height()
        box[0] += ((area.left - region.left) * scaleX).roundToInt()
        // GL window y grows upward, so this offset is counted from region.bottom.
        box[1] += ((region.bottom - area.bottom) * scaleY).roundToInt()
        box[2] = (area.width() * scaleX).roundToInt()
        box[3] = (area.height() * scaleY).roundToInt()
        return this
    }

    fun enable() {
        glEnable(GL_SCISSOR_TEST)
        glScissor(box[0], box[1], box[2], box[3])
    }

    fun disable() = glDisable(GL_SCISSOR_TEST)
}
