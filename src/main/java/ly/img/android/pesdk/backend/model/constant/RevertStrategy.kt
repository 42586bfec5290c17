package ly.img.android.pesdk.backend.model.constant

enum class RevertStrategy {
    /** The value is kept and put back as it is. */
    PRIMITIVE
}
