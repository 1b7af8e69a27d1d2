/*
 * Converts ContentItem to and from JSON, treating id as the only required property. Reading
 * gathers nine keys into nullable locals and then enforces id twice: an explicit JSON null fails
 * at once, and an absent key fails after the object closes. The image property is read from and
 * written to the key thumbnail_url, and the other eight keys match their property names.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ContentItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ContentItem>() {
  /**
   * Index 2 is thumbnail_url, which feeds the image local, and this order must match the when
   * branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "title",
      "thumbnail_url",
      "imdb",
      "year",
      "genre",
      "country",
      "desc",
      "dubbed")

  /**
   * The adapter is typed non-null, but it still returns null for a JSON null, which fromJson turns
   * into an error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  /**
   * 33 is 21 prefix characters, plus 11 for ContentItem, plus 1 closing parenthesis.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ContentItem").append(')') }

  override fun fromJson(reader: JsonReader): ContentItem {
    var id: String? = null
    var title: String? = null
    var image: String? = null
    var imdb: String? = null
    var year: String? = null
    var genre: String? = null
    var country: String? = null
    var desc: String? = null
    var dubbed: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For {"id": null}, this throws the Util.unexpectedNull error before any later keys are
        // read.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> title = nullableStringAdapter.fromJson(reader)
        2 -> image = nullableStringAdapter.fromJson(reader)
        3 -> imdb = nullableStringAdapter.fromJson(reader)
        4 -> year = nullableStringAdapter.fromJson(reader)
        5 -> genre = nullableStringAdapter.fromJson(reader)
        6 -> country = nullableStringAdapter.fromJson(reader)
        7 -> desc = nullableStringAdapter.fromJson(reader)
        8 -> dubbed = nullableStringAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ContentItem(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title,
        image = image,
        imdb = imdb,
        year = year,
        genre = genre,
        country = country,
        desc = desc,
        dubbed = dubbed,
    )
  }

  override fun toJson(writer: JsonWriter, value_: ContentItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    // id is non-null in ContentItem, so it goes through the non-null adapter, unlike every other
    // field.
    stringAdapter.toJson(writer, value_.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("thumbnail_url")
    nullableStringAdapter.toJson(writer, value_.image)
    writer.name("imdb")
    nullableStringAdapter.toJson(writer, value_.imdb)
    writer.name("year")
    nullableStringAdapter.toJson(writer, value_.year)
    writer.name("genre")
    nullableStringAdapter.toJson(writer, value_.genre)
    writer.name("country")
    nullableStringAdapter.toJson(writer, value_.country)
    writer.name("desc")
    nullableStringAdapter.toJson(writer, value_.desc)
    writer.name("dubbed")
    nullableStringAdapter.toJson(writer, value_.dubbed)
    writer.endObject()
  }
}
