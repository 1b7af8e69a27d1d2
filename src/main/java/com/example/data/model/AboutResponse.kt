/*
 * Holds ten optional string fields read from JSON by Moshi, so any key missing from the input
 * leaves its property null.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

/**
 * app_name and app_version match their JSON keys exactly.
 */
@JsonClass(generateAdapter = true)
data class AboutResponse(
    val title: String?,
    val description: String?,
    val telegram: String?,
    val instagram: String?,
    val website: String?,
    val email: String?,
    val phone: String?,
    val logo: String?,
    val app_name: String?,
    val app_version: String?
)
