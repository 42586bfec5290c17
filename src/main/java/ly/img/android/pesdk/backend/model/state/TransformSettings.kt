package ly.img.android.pesdk.backend.model.state

import android.graphics.Matrix
import android.graphics.RectF
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

class TransformSettings : ImglySettings() {
    private val cropRect = RectF()

    fun setCropRect(rect: RectF) = cropRect.set(rect)

    /** The crop rect, in image coordinates, mapped by [transformation]; recycle it. */
    fun obtainFitRect(transformation: Matrix) = MultiRect.obtain(cropRect).also { transformation.mapRect(it) }
}
