/*
 * Converts HomeResponse to and from JSON with Moshi's streaming reader and writer. fromJson
 * matches each key by its index in a fixed names table, passes the value to one of two shared list
 * adapters, and builds the object once the closing brace is read. toJson writes the six keys in
 * that same fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class HomeResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<HomeResponse>() {
  /**
   * The when in fromJson dispatches on each name's index here, so this order must match its
   * branches; for example "iran" is index 4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("NewMovie", "NewSerie",
      "updated_serie", "Nostalgy", "iran", "_platform_ads")

  /**
   * One adapter serves all five ContentItem lists; the last argument names the field in Moshi's
   * error reports.
   */
  private val nullableListOfContentItemAdapter: JsonAdapter<List<ContentItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ContentItem::class.java),
      emptySet(), "newMovie")

  private val nullableListOfAdItemAdapter: JsonAdapter<List<AdItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AdItem::class.java), emptySet(),
      "_platform_ads")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("HomeResponse").append(')')
  }

  /**
   * Each field starts null, so a missing key leaves its list null, and a repeated key keeps the
   * last value read.
   */
  public override fun fromJson(reader: JsonReader): HomeResponse {
    var newMovie: List<ContentItem>? = null
    var newSerie: List<ContentItem>? = null
    var updatedSerie: List<ContentItem>? = null
    var nostalgy: List<ContentItem>? = null
    var iran: List<ContentItem>? = null
    var platformAds: List<AdItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> newMovie = nullableListOfContentItemAdapter.fromJson(reader)
        1 -> newSerie = nullableListOfContentItemAdapter.fromJson(reader)
        2 -> updatedSerie = nullableListOfContentItemAdapter.fromJson(reader)
        3 -> nostalgy = nullableListOfContentItemAdapter.fromJson(reader)
        4 -> iran = nullableListOfContentItemAdapter.fromJson(reader)
        5 -> platformAds = nullableListOfAdItemAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, nested arrays and objects included, so the reader
          // lands on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return HomeResponse(
        newMovie = newMovie,
        newSerie = newSerie,
        updatedSerie = updatedSerie,
        nostalgy = nostalgy,
        iran = iran,
        _platform_ads = platformAds,
    )
  }

  /**
   * Throws on a null HomeResponse instead of writing JSON null; the message points callers to
   * nullSafe.
   */
  public override fun toJson(writer: JsonWriter, value_: HomeResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("NewMovie")
    nullableListOfContentItemAdapter.toJson(writer, value_.newMovie)
    writer.name("NewSerie")
    nullableListOfContentItemAdapter.toJson(writer, value_.newSerie)
    writer.name("updated_serie")
    nullableListOfContentItemAdapter.toJson(writer, value_.updatedSerie)
    writer.name("Nostalgy")
    nullableListOfContentItemAdapter.toJson(writer, value_.nostalgy)
    writer.name("iran")
    nullableListOfContentItemAdapter.toJson(writer, value_.iran)
    writer.name("_platform_ads")
    nullableListOfAdItemAdapter.toJson(writer, value_._platform_ads)
    writer.endObject()
  }
}
