/*
 * Marker annotation with no members, placed on EditorShowState.Event.
 */
package ly.img.android.pesdk.annotations

annotation class ImglyEvents
