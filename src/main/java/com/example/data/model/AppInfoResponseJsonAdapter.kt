/*
 * Converts AppInfoResponse to and from JSON, delegating each property to an adapter resolved once
 * from the shared Moshi instance at construction. fromJson collects the eight known keys into
 * locals and builds the response after endObject, so a property stays null unless its key
 * appeared. toJson writes the same eight keys in declaration order. Nested downloads, ad list and
 * metadata values go through whatever adapters Moshi returns for those types.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AppInfoResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AppInfoResponse>() {
  /**
   * Positions in this table are the numbers matched in fromJson; for example, _platform_ads is 6,
   * and reordering one without the other swaps fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("app_name",
      "version",
      "update_required",
      "message",
      "description",
      "downloads",
      "_platform_ads",
      "_platform_meta")

  /**
   * One String adapter serves app_name, version, message and description, and the name argument
   * only shapes error messages.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "app_name")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "update_required")

  private val nullableDownloadsInfoAdapter: JsonAdapter<DownloadsInfo?> =
      moshi.adapter(DownloadsInfo::class.java, emptySet(), "downloads")

  /**
   * A parameterized List<AdItem> type lets Moshi build a list adapter that reads each element with
   * an AdItem adapter instead of producing a raw list.
   */
  private val nullableListOfAdItemAdapter: JsonAdapter<List<AdItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AdItem::class.java), emptySet(),
      "_platform_ads")

  private val nullablePlatformMetaAdapter: JsonAdapter<PlatformMeta?> =
      moshi.adapter(PlatformMeta::class.java, emptySet(), "_platform_meta")

  /**
   * 37 is 21 prefix characters, plus 15 for AppInfoResponse, plus 1 closing parenthesis.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("AppInfoResponse").append(')') }

  override fun fromJson(reader: JsonReader): AppInfoResponse {
    var app_name: String? = null
    var version: String? = null
    var update_required: Boolean? = null
    var message: String? = null
    var description: String? = null
    var downloads: DownloadsInfo? = null
    var _platform_ads: List<AdItem>? = null
    var _platform_meta: PlatformMeta? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Unmatched names return -1 and are skipped together with their values, so extra server
      // fields are ignored without error.
      when (reader.selectName(options)) {
        0 -> app_name = nullableStringAdapter.fromJson(reader)
        1 -> version = nullableStringAdapter.fromJson(reader)
        2 -> update_required = nullableBooleanAdapter.fromJson(reader)
        3 -> message = nullableStringAdapter.fromJson(reader)
        4 -> description = nullableStringAdapter.fromJson(reader)
        5 -> downloads = nullableDownloadsInfoAdapter.fromJson(reader)
        6 -> _platform_ads = nullableListOfAdItemAdapter.fromJson(reader)
        7 -> _platform_meta = nullablePlatformMetaAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AppInfoResponse(
        app_name = app_name,
        version = version,
        update_required = update_required,
        message = message,
        description = description,
        downloads = downloads,
        _platform_ads = _platform_ads,
        _platform_meta = _platform_meta,
    )
  }

  /**
   * Throws rather than writing JSON null for a null root, while null properties are still handed
   * to their own adapters.
   */
  override fun toJson(writer: JsonWriter, value_: AppInfoResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("app_name")
    nullableStringAdapter.toJson(writer, value_.app_name)
    writer.name("version")
    nullableStringAdapter.toJson(writer, value_.version)
    writer.name("update_required")
    nullableBooleanAdapter.toJson(writer, value_.update_required)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("downloads")
    nullableDownloadsInfoAdapter.toJson(writer, value_.downloads)
    writer.name("_platform_ads")
    nullableListOfAdItemAdapter.toJson(writer, value_._platform_ads)
    writer.name("_platform_meta")
    nullablePlatformMetaAdapter.toJson(writer, value_._platform_meta)
    writer.endObject()
  }
}
