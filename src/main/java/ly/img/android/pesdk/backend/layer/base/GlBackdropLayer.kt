/*
 * Base for a layer drawn with GL. Subclasses draw the layer with an optional background texture,
 * draw UI on a canvas, report whether they need the backdrop and answer clicks. render sends
 * EditorShowState.Event.RENDER through the StateHandler's EditorShowState, so only callbacks
 * registered there at that moment receive it.
 */
package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.TransformedMotionEvent

abstract class GlBackdropLayer(private val stateHandler: StateHandler) {
    /** Whether the editor runs [onDrawUI]. */
    var willDrawUi = true
        private set

    fun setWillDrawUi(willDrawUi: Boolean) {
        this.willDrawUi = willDrawUi
    }

    abstract fun onDrawUI(canvas: Canvas)
    abstract fun onDrawLayer(requested: Requested, backgroundTexture: GlTexture?)
    abstract fun needBackdrop(): Boolean
    abstract fun doRespondOnClick(event: TransformedMotionEvent): Boolean

    open fun onAttachedToUI(stateHandler: StateHandler) {}

    open fun onDetachedFromUI(stateHandler: StateHandler) {}

    open fun glSetup() {}

    open fun isRelativeToCrop() = false

    /** Asks the editor for a frame. */
    open fun render() {
        // getSettingsModel creates EditorShowState on first use, so this lookup always yields a
        // model.
        stateHandler.getSettingsModel(EditorShowState::class.java).dispatchEvent(EditorShowState.Event.RENDER)
    }
}
