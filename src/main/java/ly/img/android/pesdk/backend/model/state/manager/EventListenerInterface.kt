/*
 * Callback that receives the event names sent by ImglySettings.dispatchEvent.
 */
package ly.img.android.pesdk.backend.model.state.manager

interface EventListenerInterface {
    fun onStateChangeEvent(event: String)
}
