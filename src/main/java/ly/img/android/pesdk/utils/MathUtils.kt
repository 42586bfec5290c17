/*
 * Bounds value to min..max; e.g. clamp(1.3, 0, 1) returns 1.
 */
package ly.img.android.pesdk.utils

object MathUtils {
    fun clamp(value: Float, min: Float, max: Float): Float = Math.max(min, Math.min(max, value))
}
