/*
 * Keeps one GL array buffer that holds three blocks of four x,y pairs: vertex positions, layer
 * texture coordinates and background texture coordinates. updateVerticesData refills the buffer
 * and uploads it. enable makes the program current and points attributes 0 to 2 at the blocks;
 * these are the locations GlProgramLayerDraw binds. disable turns them off again.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20.*
import ly.img.android.opengl.programs.GlProgramLayerDraw
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** [isStatic]: GL's hint that the vertices are not updated. */
class GlLayerShape(vertices: FloatArray, private val isStatic: Boolean) {
    /**
     * 96 bytes is 3 blocks of 8 floats; each array passed in must hold 8 floats, and the blocks
     * start at byte offsets 0, 32 and 64.
     */
    private val buffer = ByteBuffer.allocateDirect(96).order(ByteOrder.nativeOrder()).asFloatBuffer()
    private val handle = IntArray(1).also { glGenBuffers(1, it, 0) }[0]

    init {
        updateVerticesData(vertices, GlShape.FILL_VIEWPORT_VERTICES_DATA, GlShape.FILL_VIEWPORT_VERTICES_DATA)
    }

    fun updateVerticesData(positions: FloatArray, texture: FloatArray, backgroundTexture: FloatArray) {
        buffer.clear()
        buffer.put(positions).put(texture).put(backgroundTexture).flip()
        glBindBuffer(GL_ARRAY_BUFFER, handle)
        glBufferData(GL_ARRAY_BUFFER, 96, buffer, if (isStatic) GL_STATIC_DRAW else GL_DYNAMIC_DRAW)
    }

    fun enable(program: GlProgramLayerDraw) {
        program.use()
        glBindBuffer(GL_ARRAY_BUFFER, handle)
        for (attribute in 0..2) {
            glEnableVertexAttribArray(attribute)
            glVertexAttribPointer(attribute, 2, GL_FLOAT, false, 0, attribute * 32)
        }
    }

    fun disable() {
        for (attribute in 0..2) glDisableVertexAttribArray(attribute)
    }
}
