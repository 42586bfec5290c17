package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/** The editor's view draws a frame on [Event.RENDER]. */
class EditorShowState : ImglySettings() {
    @ImglyEvents
    object Event {
        const val RENDER = "EditorShowState.RENDER"
    }

    companion object {
        const val DEFAULT_CANVAS_MODE = 0
    }
}
