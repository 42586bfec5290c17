/*
 * Exercises the overlay settings and layer under Robolectric: event dispatch, clamping, revert,
 * parceling, licence refusal, and drawing against a 400x400 crop with valid, replaced and
 * unreadable overlay files. overlay() writes a fresh PNG on every call, so each asset gets its own
 * id. JUnit builds a new OverlayTest for each test, so every test starts with a fresh StateHandler
 * and default settings. OverlayExample makes the same calls and prints the results.
 */
package ly.img.android.pesdk.backend

import android.graphics.*
import android.os.Parcel
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.state.*
import ly.img.android.pesdk.backend.model.state.OverlaySettings.Event
import ly.img.android.pesdk.backend.model.state.manager.*
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.overlay.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import java.io.File

val crop = RectF(0f, 0f, 400f, 400f)

/**
 * Writes a blank, transparent PNG of the given size to a temp file; the file name becomes the id.
 */
fun overlay(width: Int, height: Int): OverlayAsset {
    val file = File.createTempFile("overlay", ".png")
    file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, it) }
    return OverlayAsset(file.name, ImageSource(file.path))
}

@RunWith(RobolectricTestRunner::class)
class OverlayTest : EventListenerInterface {
    private val stateHandler = StateHandler()
    private val settings = stateHandler.getSettingsModel(OverlaySettings::class.java)
    private val events = ArrayList<String>()

    override fun onStateChangeEvent(event: String) {
        events.add(event)
    }

    @Test
    fun settingsDispatchClampAndRevert() {
        settings.addCallback(this)
        // Snapshots the defaults that revertState restores below.
        settings.saveState()
        settings.overlayAsset = overlay(2, 1)
        settings.blendMode = BlendMode.SCREEN
        // Intensity is clamped to 0..1: 1.3 reads back as 1, and -0.2 as 0.
        settings.setIntensity(1.3f)
        assertEquals(1f, settings.getIntensity())
        settings.setIntensity(-0.2f)
        assertEquals(0f, settings.getIntensity())
        // Restores the saved defaults; the expected list shows that only STATE_REVERTED is
        // dispatched here, with no per-value events.
        settings.revertState()
        assertEquals(OverlayAsset.NONE_BACKDROP, settings.overlayAsset)
        assertEquals(BlendMode.NORMAL, settings.blendMode)
        assertEquals(0.5f, settings.getIntensity())
        settings.removeCallback(this)
        // After removeCallback, this write adds nothing to events.
        settings.blendMode = null
        assertEquals(listOf(Event.BACKDROP, Event.BLEND_MODE, Event.INTENSITY, Event.INTENSITY, Event.STATE_REVERTED), events)
    }

    @Test
    fun settingsSurviveParcel() {
        val parcel = Parcel.obtain()
        // Two states go into one parcel back to back: the defaults first, then the changed values.
        settings.writeToParcel(parcel, 0)
        settings.overlayAsset = overlay(2, 1)
        settings.blendMode = null
        settings.setIntensity(0.3f)
        settings.writeToParcel(parcel, 0)
        // Rewinds the parcel so that each createFromParcel reads one block, in the order the
        // blocks were written.
        parcel.setDataPosition(0)
        assertEquals(OverlayAsset.NONE_BACKDROP, OverlaySettings.CREATOR.createFromParcel(parcel).overlayAsset)
        val restored = OverlaySettings.CREATOR.createFromParcel(parcel)
        assertEquals(settings.overlayAsset, restored.overlayAsset)
        // A null blend mode survives the round trip as null.
        assertNull(restored.blendMode)
        assertEquals(0.3f, restored.getIntensity())
    }

    @Test
    fun licenceRefusesOverlay() {
        val list = stateHandler.getSettingsModel(LayerListSettings::class.java)
        // The licence check is expected to refuse the overlay settings and leave the list empty.
        assertFalse(list.addLayer(settings))
        assertTrue(list.layers.isEmpty())
    }

    @Test
    fun layerCoversCropReloadsAndFallsBack() {
        // Resources are needed for the drawable decoded further down.
        PESDK.init(RuntimeEnvironment.getApplication())
        stateHandler.getSettingsModel(TransformSettings::class.java).setCropRect(crop)
        // Records the RENDER events dispatched on EditorShowState.
        stateHandler.getSettingsModel(EditorShowState::class.java).addCallback(this)
        val layer = settings.createLayer()
        layer.onAttachedToUI(stateHandler)
        layer.glSetup()
        // Draws the region from 0,0 to 200,bottom at a 200x400 output size, with an identity
        // matrix and no background.
        fun draw(preview: Boolean = true, bottom: Float = 400f) =
            layer.onDrawLayer(Requested(MultiRect.obtain(0f, 0f, 200f, bottom), 200, 400, preview, Matrix()), null)
        draw()
        // With the default asset, the layer needs no backdrop and sends no render request.
        assertFalse(layer.needBackdrop())
        assertTrue(events.isEmpty())
        settings.overlayAsset = overlay(200, 100)
        draw()
        // 800x400 is the 200x100 image scaled by 4, the larger of 400/200 and 400/100, so it
        // covers the 400x400 crop.
        assertEquals(MultiRect.obtain(0f, 0f, 800f, 400f), layer.getTextureDestinationRect(crop))
        // At this point exactly two RENDER events are expected.
        assertEquals(listOf(EditorShowState.Event.RENDER, EditorShowState.Event.RENDER), events)
        // Export: the image over imageRect, cut to the region's 200x100.
        layer.setImageRect(Rect(0, 0, 400, 400))
        settings.overlayAsset = overlay(200, 200)
        // Export draw with preview off over a region 100 high; the expected destination stays
        // 800x400.
        draw(false, 100f)
        assertEquals(MultiRect.obtain(0f, 0f, 800f, 400f), layer.getTextureDestinationRect(crop))
        // For an unreadable file, the destination is expected to equal the crop itself.
        settings.overlayAsset = OverlayAsset("missing", ImageSource("/missing.png"))
        draw()
        assertEquals(MultiRect.obtain(crop), layer.getTextureDestinationRect(crop))
        // Checks that the imgly_broken_or_missing_file drawable decodes 16 pixels wide.
        assertEquals(16, BitmapFactory.decodeResource(PESDK.getAppResource(), R.drawable.imgly_broken_or_missing_file).width)
        // After detaching, asset changes must no longer produce RENDER events.
        layer.onDetachedFromUI(stateHandler)
        events.clear()
        settings.overlayAsset = overlay(2, 1)
        assertTrue(events.isEmpty())
    }
}

/** The caller's part: `mvn test -Dtest=OverlayExample`. */
@RunWith(RobolectricTestRunner::class)
class OverlayExample : EventListenerInterface {
    /**
     * Prints each event instead of collecting it.
     */
    override fun onStateChangeEvent(event: String) = println("event: $event")

    @Test
    fun run() {
        PESDK.init(RuntimeEnvironment.getApplication())
        val stateHandler = StateHandler()
        stateHandler.getSettingsModel(TransformSettings::class.java).setCropRect(crop)
        val settings = stateHandler.getSettingsModel(OverlaySettings::class.java)
        settings.addCallback(this)
        settings.overlayAsset = overlay(200, 100)
        settings.blendMode = BlendMode.MULTIPLY
        settings.setIntensity(0.8f)
        // Prints whether the layer list accepted the overlay settings.
        println("addLayer (licence): " + stateHandler.getSettingsModel(LayerListSettings::class.java).addLayer(settings))

        val layer = settings.createLayer()
        layer.onAttachedToUI(stateHandler)
        layer.glSetup()
        // Draws the whole crop at 400x400 in preview mode with no background.
        layer.onDrawLayer(Requested(MultiRect.obtain(crop), 400, 400, true, Matrix()), null)
        println("destination: " + layer.getTextureDestinationRect(crop))
    }
}
