/*
 * Converts DetailResponse to and from a JSON object with two list-valued keys. Each list is read
 * by a Moshi adapter for the matching parameterized List type, so every element goes through the
 * item type's own adapter. Unknown keys are skipped. Keys that are absent or null leave that list
 * null.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DetailResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DetailResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("detiles", "_platform_ads")
    /**
     * newParameterizedType keeps the element type, so Moshi can pick the DetailItem adapter for
     * each element instead of reading plain maps.
     */
    private val nullableListOfDetailItemAdapter: JsonAdapter<List<DetailItem>?> = moshi.adapter(Types.newParameterizedType(List::class.java, DetailItem::class.java), emptySet(), "details")
    private val nullableListOfAdItemAdapter: JsonAdapter<List<AdItem>?> = moshi.adapter(Types.newParameterizedType(List::class.java, AdItem::class.java), emptySet(), "_platform_ads")
    override fun toString(): String = buildString(36) { append("GeneratedJsonAdapter(").append("DetailResponse").append(')') }
    override fun fromJson(reader: JsonReader): DetailResponse {
        var details: List<DetailItem>? = null
        var _platform_ads: List<AdItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A detail element with no id makes the whole response fail to parse, because the
                // list adapter passes on the DetailItem adapter's exception.
                0 -> details = nullableListOfDetailItemAdapter.fromJson(reader)
                1 -> _platform_ads = nullableListOfAdItemAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Neither field is required, so an empty object gives a response with both lists null.
        return DetailResponse(details, _platform_ads)
    }
    override fun toJson(writer: JsonWriter, value_: DetailResponse?) {
        // Null input is rejected here; nullable use needs nullSafe().
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("detiles")
        nullableListOfDetailItemAdapter.toJson(writer, value_.details)
        writer.name("_platform_ads")
        nullableListOfAdItemAdapter.toJson(writer, value_._platform_ads)
        writer.endObject()
    }
}
