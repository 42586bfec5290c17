/*
 * Uploads a bitmap as mip level 0 of this texture, after binding the texture on unit 0.
 */
package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.opengl.GLES20.*
import android.opengl.GLUtils

class GlImageTexture : GlTexture() {
    fun setBitmap(bitmap: Bitmap) {
        bindTexture(0)
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0)
    }
}
