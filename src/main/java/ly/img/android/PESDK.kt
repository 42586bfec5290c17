/*
 * Keeps the application context given to init; getAppResource throws until init has run.
 */
package ly.img.android

import android.content.Context
import android.content.res.Resources

object PESDK {
    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getAppResource(): Resources = context.resources
}
