// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator

import android.content.Context
import android.util.Log
import com.valtator.internal.Component
import com.valtator.internal.log
import com.valtator.internal.rememberActivity
import java.util.ServiceLoader

object Nimbus {

    /** Marks every request as a test request. */
    @JvmField
    var testMode: Boolean = false

    var publisherKey: String = ""
        private set

    var apiKey: String = ""
        private set

    private var componentsInstalled = false

    /**
     * Ready once a publisher key is given. The first call installs the renderers the app lists in
     * META-INF/services/com.valtator.internal.Component.
     */
    @JvmStatic
    fun initialize(context: Context, publisherKey: String?, apiKey: String?) {
        this.publisherKey = publisherKey.orEmpty()
        this.apiKey = apiKey.orEmpty()
        rememberActivity(context)
        if (!componentsInstalled) {
            componentsInstalled = true
            installComponents()
        }
    }

    fun isInitialized(): Boolean = publisherKey.isNotEmpty()

    private fun installComponents() {
        val components = ServiceLoader.load(Component::class.java, Component::class.java.classLoader).iterator()
        while (true) {
            // A component whose classes cannot load is skipped; the others still install.
            val component = try {
                if (!components.hasNext()) break
                components.next()
            } catch (e: Throwable) {
                log(Log.WARN, "Component not installed: $e")
                continue
            }
            component.install()
        }
    }
}
