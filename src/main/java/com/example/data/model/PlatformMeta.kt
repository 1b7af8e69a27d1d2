/*
 * Moshi finds PlatformMetaJsonAdapter by name for this class, and both fields are optional.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlatformMeta(
    val ad_note: String?,
    val generated_at: String?
)
