// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator.render

enum class AdEvent { LOADED, IMPRESSION, CLICKED, COMPLETED, DESTROYED }

enum class AdState { LOADING, READY, RESUMED, DESTROYED }
