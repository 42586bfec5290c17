/*
 * One shared 1x1 ARGB_8888 bitmap, created when the object loads.
 */
package ly.img.android.pesdk.utils

import android.graphics.Bitmap

object BitmapFactoryUtils {
    val NOTHING_BITMAP: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
}
