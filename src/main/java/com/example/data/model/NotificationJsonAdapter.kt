/*
 * Reads and writes Notification with Moshi's streaming API, sharing one Int adapter for the id and
 * one String adapter for the six text fields. fromJson walks the object once, dispatching each key
 * by its index in a fixed names table and skipping unknown ones, then builds the result. toJson
 * writes the seven keys in that same order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class NotificationJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Notification>() {
  /**
   * selectName returns indices 0 to 6 in this order and the when branches in fromJson test them,
   * so both must change together; for example "type" is 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "message", "type",
      "link_url", "image_url", "created_at")

  /**
   * javaObjectType selects the boxed Integer rather than primitive int, so a null id can pass
   * through.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("Notification").append(')')
  }

  /**
   * A missing key leaves its field null, and a repeated key keeps the last value read.
   */
  public override fun fromJson(reader: JsonReader): Notification {
    var id: Int? = null
    var title: String? = null
    var message: String? = null
    var type: String? = null
    var linkUrl: String? = null
    var imageUrl: String? = null
    var createdAt: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = nullableIntAdapter.fromJson(reader)
        1 -> title = nullableStringAdapter.fromJson(reader)
        2 -> message = nullableStringAdapter.fromJson(reader)
        3 -> type = nullableStringAdapter.fromJson(reader)
        4 -> linkUrl = nullableStringAdapter.fromJson(reader)
        5 -> imageUrl = nullableStringAdapter.fromJson(reader)
        6 -> createdAt = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the full value keeps the loop aligned on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Notification(
        id = id,
        title = title,
        message = message,
        type = type,
        linkUrl = linkUrl,
        imageUrl = imageUrl,
        createdAt = createdAt,
    )
  }

  /**
   * Throws on a null Notification rather than writing JSON null.
   */
  public override fun toJson(writer: JsonWriter, value_: Notification?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("link_url")
    nullableStringAdapter.toJson(writer, value_.linkUrl)
    writer.name("image_url")
    nullableStringAdapter.toJson(writer, value_.imageUrl)
    writer.name("created_at")
    nullableStringAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }
}
