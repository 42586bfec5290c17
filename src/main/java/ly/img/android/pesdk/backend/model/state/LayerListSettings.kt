/*
 * Holds the ordered list of layers. addLayer refuses a layer whose isAllowedWithLicensed is false
 * and keeps at most one layer of each singleton class. LayerSettings subclasses supply the layer
 * itself, its canvas mode and its tool data.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import ly.img.android.Feature
import ly.img.android.License
import ly.img.android.pesdk.backend.layer.base.GlBackdropLayer
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

class LayerListSettings : ImglySettings() {
    val layers = ArrayList<LayerSettings>()

    /** Adds [layer] only when licensed; a singleton replaces the one of its class. */
    fun addLayer(layer: LayerSettings): Boolean {
        if (!layer.isAllowedWithLicensed()) return false
        // Matches the exact runtime class, not subclasses; adding a singleton again leaves the
        // list size unchanged.
        if (layer.isSingleton()) layers.removeAll { it.javaClass == layer.javaClass }
        return layers.add(layer)
    }

    abstract class LayerSettings : ImglySettings {
        constructor()

        protected constructor(parcel: Parcel) : super(parcel)

        open fun isAllowedWithLicensed() = true

        /**
         * Delegates to License.hasFeature.
         */
        fun hasFeature(feature: Feature) = License.hasFeature(feature)

        abstract fun layerCanvasMode(): Int
        abstract fun createLayer(): GlBackdropLayer
        abstract fun bringToFront()
        abstract fun getScaleDownFactor(): Float
        abstract fun getLayerToolId(): String?
        abstract fun isSingleton(): Boolean
    }
}
