/*
 * Reads and writes PlatformMeta as a JSON object with the two optional string keys ad_note and
 * generated_at. Both fields go through one nullable string adapter. Unknown names are skipped, a
 * missing key leaves null, and a repeated key keeps its last value.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PlatformMetaJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PlatformMeta>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ad_note", "generated_at")

  /**
   * One adapter serves both fields because they share a type and have no qualifiers.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(),
      "ad_note")

  /**
   * The capacity of 34 is 21 prefix characters, 12 for PlatformMeta and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("PlatformMeta").append(')') }

  override fun fromJson(reader: JsonReader): PlatformMeta {
    var ad_note: String? = null
    var generated_at: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> ad_note = nullableStringAdapter.fromJson(reader)
        1 -> generated_at = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PlatformMeta(
        ad_note = ad_note,
        generated_at = generated_at,
    )
  }

  override fun toJson(writer: JsonWriter, value: PlatformMeta?) {
    // Null is refused here, and wrapping with nullSafe() writes JSON null instead.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ad_note")
    nullableStringAdapter.toJson(writer, value.ad_note)
    writer.name("generated_at")
    nullableStringAdapter.toJson(writer, value.generated_at)
    writer.endObject()
  }
}
