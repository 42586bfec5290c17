/*
 * Creates one GL texture name at construction, so a current GL context is needed then. bindTexture
 * selects the unit and then binds; setBehave binds on unit 0 and sets the filter and wrap for both
 * axes.
 */
package ly.img.android.opengl.textures

import android.opengl.GLES20.*

open class GlTexture {
    private val handle = IntArray(1).also { glGenTextures(1, it, 0) }[0]

    fun setBehave(filter: Int, wrap: Int) {
        bindTexture(0)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, filter)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, filter)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, wrap)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, wrap)
    }

    fun bindTexture(unit: Int) {
        glActiveTexture(GL_TEXTURE0 + unit)
        glBindTexture(GL_TEXTURE_2D, handle)
    }
}
