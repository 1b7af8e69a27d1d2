/*
 * Converts DetailItem to and from a JSON object with ten keys. fromJson reads each known key into
 * a nullable local, skips unknown keys, and then builds the item. Only id is required, so the code
 * fails when id is null or absent. No property has a default, so unlike CountryItem there is no
 * mask or reflected constructor. toJson writes all ten keys in a fixed order, including null
 * values.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DetailItemJsonAdapter(moshi: Moshi) : JsonAdapter<DetailItem>() {
    /**
     * The position in this list is the branch index in fromJson, so 0 is id and 9 is
     * download_link.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "poster_url", "imdb_rating", "year", "description", "genre", "country", "is_duble", "download_link")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")
    /**
     * download_link has type Any, so it keeps whatever JSON value Moshi decodes there, such as a
     * string, list or map.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(), "download_link")
    override fun toString(): String = buildString(32) { append("GeneratedJsonAdapter(").append("DetailItem").append(')') }
    override fun fromJson(reader: JsonReader): DetailItem {
        // The local for id is nullable even though the property is not, so that an absent id can
        // be told apart and reported after the loop.
        var id: String? = null
        var title: String? = null
        var image: String? = null
        var imdb: String? = null
        var year: String? = null
        var desc: String? = null
        var genre: String? = null
        var country: String? = null
        var dubbed: String? = null
        var download_link: Any? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for id fails here with unexpectedNull, while an absent id
                // fails after the loop with missingProperty.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = nullableStringAdapter.fromJson(reader)
                2 -> image = nullableStringAdapter.fromJson(reader)
                3 -> imdb = nullableStringAdapter.fromJson(reader)
                4 -> year = nullableStringAdapter.fromJson(reader)
                5 -> desc = nullableStringAdapter.fromJson(reader)
                6 -> genre = nullableStringAdapter.fromJson(reader)
                7 -> country = nullableStringAdapter.fromJson(reader)
                8 -> dubbed = nullableStringAdapter.fromJson(reader)
                9 -> download_link = nullableAnyAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys and their values are skipped, so extra fields from the server
                    // do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any nullable field that did not appear stays null; only a missing id throws.
        return DetailItem(id ?: throw Util.missingProperty("id", "id", reader), title, image, imdb, year, desc, genre, country, dubbed, download_link)
    }
    override fun toJson(writer: JsonWriter, value_: DetailItem?) {
        // Only non-null values are accepted; wrap the adapter with nullSafe() to allow null.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("poster_url")
        nullableStringAdapter.toJson(writer, value_.image)
        writer.name("imdb_rating")
        nullableStringAdapter.toJson(writer, value_.imdb)
        writer.name("year")
        nullableStringAdapter.toJson(writer, value_.year)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.desc)
        writer.name("genre")
        nullableStringAdapter.toJson(writer, value_.genre)
        writer.name("country")
        nullableStringAdapter.toJson(writer, value_.country)
        writer.name("is_duble")
        nullableStringAdapter.toJson(writer, value_.dubbed)
        writer.name("download_link")
        nullableAnyAdapter.toJson(writer, value_.download_link)
        writer.endObject()
    }
}
