/*
 * Class with no members, passed to GlBackdropLayer.doRespondOnClick.
 */
package ly.img.android.pesdk.utils

class TransformedMotionEvent
