package ly.img.android.pesdk.backend.model.constant

/** The ordinal is the shader's blend-mode number. */
enum class BlendMode { NORMAL, MULTIPLY, SCREEN, OVERLAY }
