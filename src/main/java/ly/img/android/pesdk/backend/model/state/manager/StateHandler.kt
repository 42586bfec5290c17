/*
 * Creates each settings class once through its no-argument constructor, links the instance back to
 * this handler, and returns that same instance afterwards.
 */
package ly.img.android.pesdk.backend.model.state.manager

class StateHandler {
    private val models = HashMap<Class<*>, ImglySettings>()

    @Suppress("UNCHECKED_CAST")
    fun <T : ImglySettings> getSettingsModel(type: Class<T>) = models.getOrPut(type) {
        type.getDeclaredConstructor().newInstance().also { it.settingsHandler = this }
    } as T
}
