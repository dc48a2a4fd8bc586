// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator.request

import android.content.Context
import com.valtator.NimbusError

/** Sends requests to the Nimbus auction. */
interface RequestManager {

    fun makeRequest(context: Context, request: NimbusRequest, listener: Listener)

    interface Listener : NimbusError.Listener {
        fun onAdResponse(nimbusResponse: NimbusResponse)
    }
}
