/*
 * Builds the GL program that draws a layer texture over a background texture, and sets its
 * samplers, blend mode and alpha. Call use, or GlLayerShape.enable, which calls it, before the
 * setters, because glUniform writes to the current program. The layer uses texture unit 0 and the
 * background unit 1.
 */
package ly.img.android.opengl.programs

import android.opengl.GLES20.*
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.constant.BlendMode

/** Mixes the layer over the background by blend mode and layer alpha * u_alpha. */
class GlProgramLayerDraw {
    private val handle = glCreateProgram()

    init {
        shader(GL_VERTEX_SHADER, """attribute vec4 a_position;
attribute vec2 a_texCoord, a_backgroundTexCoord;
varying vec2 v_texCoord, v_backgroundTexCoord;
void main() {
    gl_Position = a_position;
    v_texCoord = a_texCoord;
    v_backgroundTexCoord = a_backgroundTexCoord;
}""")
        // Overlay takes 2*multiply where a base channel is below 0.5 and 2*screen-1 elsewhere;
        // e.g. base 0.25 and layer 0.5 give 0.25. With layer.a 1 and u_alpha 0.8, the output keeps
        // 20% of base.
        shader(GL_FRAGMENT_SHADER, """precision mediump float;
uniform sampler2D u_image, u_backgroundImage;
uniform int u_blendMode;
uniform float u_alpha;
varying vec2 v_texCoord, v_backgroundTexCoord;
void main() {
    vec4 layer = texture2D(u_image, v_texCoord);
    vec4 base = texture2D(u_backgroundImage, v_backgroundTexCoord);
    vec3 multiply = base.rgb * layer.rgb;
    vec3 screen = base.rgb + layer.rgb - multiply;
    vec3 color = u_blendMode == 1 ? multiply : u_blendMode == 2 ? screen
        : u_blendMode == 3 ? mix(2.0 * multiply, 2.0 * screen - 1.0, step(0.5, base.rgb)) : layer.rgb;
    gl_FragColor = mix(base, vec4(color, 1.0), layer.a * u_alpha);
}""")
        // Bound before glLinkProgram, which applies them.
        listOf("a_position", "a_texCoord", "a_backgroundTexCoord").forEachIndexed { index, name ->
            glBindAttribLocation(handle, index, name)
        }
        glLinkProgram(handle)
    }

    private fun shader(type: Int, source: String) {
        val shader = glCreateShader(type)
        glShaderSource(shader, source)
        glCompileShader(shader)
        glAttachShader(handle, shader)
    }

    fun use() = glUseProgram(handle)

    private val uniforms = HashMap<String, Int>()

    /**
     * Each location is looked up once per name and then cached.
     */
    private fun uniform(name: String) = uniforms.getOrPut(name) { glGetUniformLocation(handle, name) }

    fun setUniformImage(texture: GlTexture) {
        texture.bindTexture(0)
        glUniform1i(uniform("u_image"), 0)
    }

    fun setUniformBackgroundImage(texture: GlTexture?) {
        // With null, no texture is bound and u_backgroundImage is not set.
        texture?.bindTexture(1) ?: return
        glUniform1i(uniform("u_backgroundImage"), 1)
    }

    fun setUniformBlendmode(blendMode: BlendMode?) {
        // Ordinals 0 to 3 match the shader's branches; null falls back to NORMAL, which is 0 and
        // draws the layer color unchanged.
        glUniform1i(uniform("u_blendMode"), (blendMode ?: BlendMode.NORMAL).ordinal)
    }

    fun setUniformAlpha(alpha: Float) {
        glUniform1f(uniform("u_alpha"), alpha)
    }
}
