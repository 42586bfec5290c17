/*
 * Draws the chosen overlay image over the edited photo on the GL thread, blending it with the
 * backdrop texture through a layer-draw program. glSetup must create the scissor, shape, texture
 * and program before onDrawLayer runs. onDrawLayer then loads the overlay bitmap if needed, fits
 * it over the visible crop area and draws one four-vertex strip clipped by the scissor. While
 * attached, the layer listens to its OverlaySettings: backdrop or revert events drop the loaded
 * texture so the next draw reloads it, while blend mode and intensity are read fresh on every
 * draw.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import android.support.annotation.AnyThread
import android.support.annotation.MainThread
import android.support.annotation.WorkerThread

import ly.img.android.PESDK
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerShape
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.opengl.programs.GlProgramLayerDraw
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.layer.base.GlBackdropLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.EventListenerInterface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.overlay.R
import ly.img.android.pesdk.utils.BitmapFactoryUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent

@SuppressLint("ViewConstructor")
class OverlayGlLayer(stateHandler: StateHandler, private val settings: OverlaySettings) : GlBackdropLayer(stateHandler), EventListenerInterface {
    private lateinit var scissor: GlClearScissor
    private lateinit var layerShape: GlLayerShape
    private lateinit var overlayTexture: GlImageTexture
    private lateinit var programLayerDraw: GlProgramLayerDraw

    /**
     * Texture coordinates that span the whole overlay texture, one (u, v) pair for each strip
     * vertex.
     */
    private val texturePosData = floatArrayOf(
            0f, 0f,   // left bottom
            0f, 1f,   // left top
            1f, 0f,   // right bottom
            1f, 1f    // right top
    )
    /**
     * Overlay quad vertex positions, refilled on each draw from the same corner edges as the
     * background coordinates.
     */
    private val layerPosData = FloatArray(8)
    private val backgroundTexturePosData = FloatArray(8)

    /**
     * Permanent copy of the pooled destination rect, so its edges stay valid after that rect is
     * recycled.
     */
    private val textureRect = MultiRect.permanent()
    private val imageRect = Rect()
    /**
     * Size of the loaded overlay bitmap, centred on the origin. Only its width and height are
     * read, and it stays empty until a texture has been loaded.
     */
    private val overlaySourceRect = Rect()
    private val imageRectF = RectF()
    private var transformSettings: TransformSettings = settings.getSettingsModel(TransformSettings::class.java)
    /**
     * Set by loadTexture only for a non-NONE asset, and cleared by backdrop or revert events to
     * force a reload.
     */
    private var isTextureInitialized = false

    @AnyThread
    fun getTextureDestinationRect(contextRect: RectF): MultiRect {
        val contextRatio = contextRect.width() / contextRect.height()
        val overlayRatio = overlaySourceRect.width().toFloat() / overlaySourceRect.height()
        // Scales the overlay so it covers the whole context rect while keeping its aspect ratio.
        // For example, a 200x100 context (ratio 2) and a 100x100 overlay (ratio 1) give
        // exactSample 0.5. The result is then 200x200, anchored at the context's top-left and
        // overflowing below it, where the scissor clips it.
        val exactSample = if (overlayRatio < contextRatio) {
            (overlaySourceRect.width() / contextRect.width()).toDouble()
        } else {
            (overlaySourceRect.height() / contextRect.height()).toDouble()
        }
        // The rect is taken from the MultiRect pool, so the caller recycles it.
        return MultiRect.obtain(contextRect.left,
                contextRect.top,
                contextRect.left + (overlaySourceRect.width() / exactSample).toFloat(),
                contextRect.top + (overlaySourceRect.height() / exactSample).toFloat()
        )
    }

    init {
        // Nothing is drawn on the UI canvas; the overlay appears only through onDrawLayer.
        setWillDrawUi(false)
    }

    @WorkerThread
    override fun onDrawUI(canvas: Canvas) {
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        // Registers for settings events so onStateChangeEvent runs; onDetachedFromUI removes the
        // callback again.
        settings.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeCallback(this)
    }

    override fun glSetup() {
        super.glSetup()
        scissor = GlClearScissor()
        layerShape = GlLayerShape(GlShape.FILL_VIEWPORT_VERTICES_DATA, false)
        overlayTexture = GlImageTexture().apply {
            // Linear filtering smooths the scaled overlay, and clamping stops edge pixels from
            // wrapping around.
            setBehave(
                GLES20.GL_LINEAR,
                GLES20.GL_CLAMP_TO_EDGE
            )
        }
        programLayerDraw = GlProgramLayerDraw()
    }

    @WorkerThread
    override fun onDrawLayer(requested: Requested, backgroundTexture: GlTexture?) {
        // The texture is loaded here on the GL thread, not when the event arrives.
        if (!isTextureInitialized) {
            loadTexture(requested)
        }
        if (OverlayAsset.NONE_BACKDROP != settings.overlayAsset) {
            // Set Scissor
            val visibleRegion = transformSettings.obtainFitRect(requested.transformation)
            val region = requested.region

            // Restricts drawing to the visible image area, because the destination rect can extend
            // past it.
            scissor.set(visibleRegion, region).enable()

            // Calculate draw position
            getTextureDestinationRect(visibleRegion).let { destination ->
                textureRect.set(destination)
                // Both rects are pooled, so the destination is copied into textureRect before it
                // is recycled.
                destination.recycle()
                visibleRegion.recycle()
            }

            // Calculate stretched background texture position
            textureRect.getEdges(backgroundTexturePosData)

            // Calculate layer position data
            System.arraycopy(backgroundTexturePosData, 0, layerPosData, 0, 8)

            // The same corners become background texture coordinates and overlay vertex positions
            // relative to the requested region. This makes the background sample line up with each
            // overlay pixel.
            GlShape.normalizeToTextureCords(backgroundTexturePosData, requested.region)
            GlShape.normalizeToVertexCords(layerPosData, requested.region)

            layerShape.updateVerticesData(
                layerPosData, texturePosData,
                backgroundTexturePosData
            )

            layerShape.enable(programLayerDraw)
            programLayerDraw.setUniformBackgroundImage(backgroundTexture)
            programLayerDraw.setUniformBlendmode(settings.blendMode)
            programLayerDraw.setUniformImage(overlayTexture)
            // Blend mode and intensity are read on every draw, so their events only need a
            // re-render.
            programLayerDraw.setUniformAlpha(settings.getIntensity())

            GLES20.glDrawArrays(
                GLES20.GL_TRIANGLE_STRIP, 0, 4
            )

            layerShape.disable()

            scissor.disable()
        }
    }

    /**
     * The backdrop texture is requested only while an overlay is chosen, matching the check in
     * onDrawLayer.
     */
    override fun needBackdrop(): Boolean {
        return OverlayAsset.NONE_BACKDROP != settings.overlayAsset
    }

    override fun render() {
        super.render()
    }

    @MainThread
    fun onMotionEvent(event: TransformedMotionEvent) {
        // do nothing
    }

    override fun doRespondOnClick(event: TransformedMotionEvent) = false

    override fun isRelativeToCrop(): Boolean {
        return true
    }

    @WorkerThread
    private fun loadTexture(requested: Requested) {
        val overlayAsset = settings.overlayAsset

        if (OverlayAsset.NONE_BACKDROP != overlayAsset) {
            // Preview mode renders a bitmap sized to the requested output. Export mode reads the
            // part of the rect set through setImageRect that lies within the region.
            var bitmap: Bitmap? = if (requested.isPreviewMode) {
                overlayAsset.overlaySource.getBitmap(requested.width, requested.height, false)
            } else {
                overlayAsset.overlaySource.getBitmap(imageRect, requested.region)
            }
            // If the source yields no bitmap, the broken-file drawable is used, and NOTHING_BITMAP
            // is the last resort, so the texture always receives a bitmap.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(
                    PESDK.getAppResource(),
                    R.drawable.imgly_broken_or_missing_file
                )
            }
            if (bitmap == null) {
                bitmap = BitmapFactoryUtils.NOTHING_BITMAP
            }

            overlayTexture.setBitmap(bitmap)
            overlaySourceRect.set(0, 0, bitmap.width, bitmap.height)
            // For example, a 400x300 bitmap yields (-200, -150, 200, 150).
            overlaySourceRect.offsetTo(
                -overlaySourceRect.centerX(),
                -overlaySourceRect.centerY()
            )
            isTextureInitialized = true
            // Asks for a render so a frame is drawn with the new texture.
            render()
        }
    }

    fun setImageRect(rect: Rect) {
        // imageRect is the area that export-mode loading reads the overlay from.
        imageRect.set(rect)
        imageRectF.set(rect)
    }

    override fun onStateChangeEvent(event: String) {
        when (event) {
            OverlaySettings.Event.BACKDROP,
            OverlaySettings.Event.STATE_REVERTED -> {
                // Forces loadTexture on the next onDrawLayer, because the asset or its state
                // changed.
                isTextureInitialized = false
                render()
            }
            OverlaySettings.Event.BLEND_MODE,
            OverlaySettings.Event.INTENSITY -> {
                render()
            }
        }
    }
}
