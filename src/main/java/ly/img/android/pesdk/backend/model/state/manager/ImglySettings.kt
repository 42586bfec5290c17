/*
 * Base for settings models. Each ValueImp delegate registers itself in values, starts from the
 * parcel if one was given and from its default otherwise, and dispatches its events on every
 * write. saveState snapshots every value and revertState restores the revertible ones.
 * writeToParcel writes the values in registration order, so the ValueImps must always be created
 * in the same order.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import kotlin.reflect.KProperty

/** [ValueImp]s are parceled in the order they are created. */
abstract class ImglySettings() : Parcelable {
    /**
     * Set by StateHandler.getSettingsModel; getSettingsModel throws while it is unset, e.g. on a
     * model built outside StateHandler.
     */
    lateinit var settingsHandler: StateHandler

    private val callbacks = LinkedHashSet<EventListenerInterface>()
    private val values = ArrayList<ValueImp>()
    private var parcel: Parcel? = null

    protected constructor(parcel: Parcel) : this() {
        this.parcel = parcel
    }

    fun addCallback(listener: EventListenerInterface) {
        callbacks.add(listener)
    }

    fun removeCallback(listener: EventListenerInterface) {
        callbacks.remove(listener)
    }

    fun dispatchEvent(event: String) {
        // Iterates a copy, so listeners may add or remove callbacks while they handle an event.
        callbacks.toList().forEach { it.onStateChangeEvent(event) }
    }

    fun <T : ImglySettings> getSettingsModel(type: Class<T>): T = settingsHandler.getSettingsModel(type)

    fun saveState() {
        values.forEach { it.savedValue = it.value }
    }

    fun revertState() {
        // Assigns value directly, bypassing setValue, so only STATE_REVERTED is dispatched, even
        // when nothing changed.
        values.filter { it.isRevertible }.forEach { it.value = it.savedValue }
        dispatchEvent("${javaClass.simpleName}.STATE_REVERTED")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        values.forEach { dest.writeValue(it.value) }
    }

    override fun describeContents() = 0

    class ValueImp(
        private val settings: ImglySettings,
        default: Any?,
        type: Class<*>,
        revertStrategy: RevertStrategy,
        val isRevertible: Boolean,
        private vararg val events: String
    ) {
        var value = settings.parcel.let { if (it == null) default else it.readValue(type.classLoader) }
        var savedValue = value

        init {
            settings.values.add(this)
        }

        @Suppress("UNCHECKED_CAST")
        operator fun <T> getValue(thisRef: Any, property: KProperty<*>) = value as T

        operator fun <T> setValue(thisRef: Any, property: KProperty<*>, value: T) {
            this.value = value
            // Sends the events even when the new value equals the old one, so two equal writes
            // give two dispatches.
            events.forEach { settings.dispatchEvent(it) }
        }
    }
}
