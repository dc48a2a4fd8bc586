// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator.request.internal

enum class RenderType { Static, Video, Native, Rewarded }
