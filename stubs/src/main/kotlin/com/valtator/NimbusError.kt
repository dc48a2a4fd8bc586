// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator

class NimbusError(
    @JvmField val errorType: ErrorType,
    message: String?,
    cause: Throwable? = null,
) : Exception(message, cause) {

    enum class ErrorType { NOT_INITIALIZED, NO_BID, CONTROLLER_ERROR, RENDERER_ERROR }

    interface Listener {
        fun onError(error: NimbusError)
    }
}
