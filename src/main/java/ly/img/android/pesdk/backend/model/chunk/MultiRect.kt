/*
 * A RectF with an optional shared pool. obtain reuses the last recycled rect or makes a new pooled
 * one; permanent rects never enter the pool. Every access to the pool is synchronized.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.RectF

class MultiRect private constructor(private val pooled: Boolean) : RectF() {

    fun recycle() {
        // A pooled rect must not be used after recycle, because obtain may hand it out again.
        if (pooled) synchronized(pool) { pool.add(this) }
    }

    /** Left bottom, left top, right bottom, right top. */
    fun getEdges(edges: FloatArray) {
        floatArrayOf(left, bottom, left, top, right, bottom, right, top).copyInto(edges)
    }

    companion object {
        private val pool = ArrayList<MultiRect>()

        fun permanent() = MultiRect(false)

        fun obtain(left: Float, top: Float, right: Float, bottom: Float): MultiRect {
            val rect = synchronized(pool) { pool.removeLastOrNull() } ?: MultiRect(true)
            rect.set(left, top, right, bottom)
            return rect
        }

        fun obtain(rect: RectF) = obtain(rect.left, rect.top, rect.right, rect.bottom)
    }
}
