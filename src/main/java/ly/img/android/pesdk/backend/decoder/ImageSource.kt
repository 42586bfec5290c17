package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import java.io.Serializable
import kotlin.math.roundToInt

/** The getters return null where the file can't be decoded. */
data class ImageSource(val path: String) : Serializable {
    /** Sampled down by powers of two to at least [width] x [height]; [exact]: scaled to it. */
    fun getBitmap(width: Int, height: Int, exact: Boolean): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
        return if (exact) Bitmap.createScaledBitmap(bitmap, width, height, true) else bitmap
    }

    /** The image stretched over [imageRect], cut to [region]. */
    fun getBitmap(imageRect: Rect, region: RectF): Bitmap? {
        val image = BitmapFactory.decodeFile(path) ?: return null
        val bitmap = Bitmap.createBitmap(region.width().roundToInt(), region.height().roundToInt(), Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            translate(-region.left, -region.top)
            drawBitmap(image, null, imageRect, Paint(Paint.FILTER_BITMAP_FLAG))
        }
        return bitmap
    }
}
