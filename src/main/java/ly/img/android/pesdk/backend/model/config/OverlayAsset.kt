/*
 * A data class, so assets compare equal by id and source; NONE_BACKDROP is one shared default.
 */
package ly.img.android.pesdk.backend.model.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import java.io.Serializable

data class OverlayAsset(val id: String, val overlaySource: ImageSource) : Serializable {
    companion object {
        val NONE_BACKDROP = OverlayAsset("imgly_overlay_none", ImageSource(""))
    }
}
