package ly.img.android.opengl.canvas

import android.graphics.RectF

object GlShape {
    /** Left bottom, left top, right bottom, right top. */
    val FILL_VIEWPORT_VERTICES_DATA = floatArrayOf(-1f, -1f, -1f, 1f, 1f, -1f, 1f, 1f)

    /** x,y pairs inside [region] to 0..1, y up. */
    fun normalizeToTextureCords(data: FloatArray, region: RectF) {
        for (i in data.indices step 2) {
            data[i] = (data[i] - region.left) / region.width()
            data[i + 1] = (region.bottom - data[i + 1]) / region.height()
        }
    }

    /** x,y pairs inside [region] to -1..1, y up. */
    fun normalizeToVertexCords(data: FloatArray, region: RectF) {
        normalizeToTextureCords(data, region)
        for (i in data.indices) data[i] = data[i] * 2 - 1
    }
}
