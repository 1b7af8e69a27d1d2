/*
 * Moshi model wrapping one nullable list of Notification objects under the key notifications.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationResponse(
    val notifications: List<Notification>?
)
