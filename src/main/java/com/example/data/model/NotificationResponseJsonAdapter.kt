/*
 * Maps a JSON object holding a notifications key to and from NotificationResponse, and passes the
 * list itself to a Moshi List<Notification> adapter. Reading keeps the last notifications value
 * seen and skips every other name. Writing emits only that key.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class NotificationResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NotificationResponse>() {
  /**
   * selectName returns 0 for notifications and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("notifications")

  private val nullableListOfNotificationAdapter: JsonAdapter<List<Notification>?> =
      moshi.adapter<List<Notification>?>(Types.newParameterizedType(List::class.java,
      Notification::class.java), emptySet(), "notifications")

  /**
   * The capacity of 42 is 21 characters for the prefix, 20 for the class name and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("NotificationResponse").append(')') }

  override fun fromJson(reader: JsonReader): NotificationResponse {
    // This stays null when the key is absent, the same as for an explicit JSON null.
    var notifications: List<Notification>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> notifications = nullableListOfNotificationAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return NotificationResponse(
        notifications = notifications,
    )
  }

  override fun toJson(writer: JsonWriter, value: NotificationResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("notifications")
    nullableListOfNotificationAdapter.toJson(writer, value.notifications)
    writer.endObject()
  }
}
