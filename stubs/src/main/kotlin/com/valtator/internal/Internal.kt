// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator.internal

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.lang.ref.WeakReference

/** A part of the SDK (a renderer) that registers itself when Nimbus initializes. */
interface Component {
    fun install()
}

/** The scope the SDK and its renderers launch their work in. */
val nimbusScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

fun log(priority: Int, message: String) {
    Log.println(priority, "Nimbus", message)
}

internal fun postMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

private var lastActivity: WeakReference<Activity>? = null

/** Keeps the activity the app last handed the SDK: full-screen ads are shown in it. */
internal fun rememberActivity(context: Context) {
    if (context is Activity) lastActivity = WeakReference(context)
}

internal fun currentActivity(): Activity? = lastActivity?.get()
