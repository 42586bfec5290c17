/*
 * Holds the overlay state: the chosen overlay asset, its blend mode and its intensity. Each is a
 * delegated setting that fires its own Event when changed. createLayer builds an OverlayGlLayer
 * bound to this instance, which reads these values while drawing and reacts to those events.
 * CREATOR restores an instance from a parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.FloatRange

import ly.img.android.Feature
import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.layer.OverlayGlLayer
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

open class OverlaySettings : LayerListSettings.LayerSettings {
    /**
     * The overlay to be placed on top of the image in edit mode.
     */
    private val overlayAssetDelegate = ImglySettings.ValueImp(this, OverlayAsset.NONE_BACKDROP, OverlayAsset::class.java, RevertStrategy.PRIMITIVE, true, Event.BACKDROP)
    /**
     * Defaults to NONE_BACKDROP, for which the layer draws nothing. A change fires Event.BACKDROP,
     * which makes the layer reload its texture.
     */
    var overlayAsset: OverlayAsset by overlayAssetDelegate

    /**
     * The [BlendMode] of the overlay.
     */
    private val blendModeDelegate = ImglySettings.ValueImp(this, BlendMode.NORMAL, BlendMode::class.java, RevertStrategy.PRIMITIVE, true, Event.BLEND_MODE)
    /**
     * Defaults to NORMAL and is passed to the draw program as the blend uniform on each draw.
     */
    var blendMode: BlendMode? by blendModeDelegate

    /**
     * The intensity of the overlay.
     */
    private val overlayIntensityDelegate = ImglySettings.ValueImp(this, 0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, Event.INTENSITY)
    /**
     * Defaults to 0.5. It is private so that writes go through setIntensity and its clamp.
     */
    private var overlayIntensity: Float by overlayIntensityDelegate

    fun getIntensity() = overlayIntensity

    fun setIntensity(@FloatRange(from = 0.0, to = 1.0) intensity: Float) {
        // Out-of-range input is clamped, for example 1.4 becomes 1.0 and -0.2 becomes 0.0.
        overlayIntensity = MathUtils.clamp(intensity, 0f, 1f)
    }

    final override fun isAllowedWithLicensed() = hasFeature(Feature.OVERLAY)

    override fun layerCanvasMode(): Int = EditorShowState.DEFAULT_CANVAS_MODE

    override fun createLayer(): OverlayGlLayer {
        // The layer keeps a reference to this instance, so it sees later changes and receives its
        // events.
        return OverlayGlLayer(settingsHandler, this)
    }

    override fun bringToFront() {
        // Nothing..
    }

    override fun getScaleDownFactor(): Float = 1f

    override fun getLayerToolId(): String? = null

    /**
     * Reports this setting as single-instance to the layer list.
     */
    override fun isSingleton(): Boolean = true

    @ImglyEvents
    object Event {
        private const val CLASS = "OverlaySettings"
        /**
         * Event names carry the class prefix, so BACKDROP is "OverlaySettings.BACKDROP".
         */
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
        const val BACKDROP = "$CLASS.BACKDROP"
        const val BLEND_MODE = "$CLASS.BLEND_MODE"
        const val INTENSITY = "$CLASS.INTENSITY"

        /**
         * Triggered when the position changed.
         */
        const val POSITION = "$CLASS.POSITION"

        const val PLACEMENT_INVALID = "$CLASS.PLACEMENT_INVALID"
    }

    constructor()

    /**
     * Restores state through the parent's parcel constructor; CREATOR calls it.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OverlaySettings> =
                object : Parcelable.Creator<OverlaySettings> {

                    override fun createFromParcel(source: Parcel): OverlaySettings {
                        return OverlaySettings(source)
                    }

                    override fun newArray(size: Int): Array<OverlaySettings?> {
                        return arrayOfNulls(size)
                    }
                }

    }
}
