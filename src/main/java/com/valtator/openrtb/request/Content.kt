package com.valtator.openrtb.request

import kotlinx.serialization.Serializable

/**
 * Content in which the impression will appear.
 */
@Serializable
public class Content(@JvmField public var url: String = "")
