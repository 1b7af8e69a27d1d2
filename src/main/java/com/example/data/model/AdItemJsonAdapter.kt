/*
 * Converts AdItem to and from a JSON object with six known keys. Reading fills nullable locals and
 * builds the item only after the whole object is consumed, so any key may be absent or null.
 * Writing emits all six keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AdItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdItem>() {
    /**
     * Index order here must match the when branches in fromJson; for example, "slot" is index 4
     * and feeds the slot local.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "link_url", "image_url",
        "slot", "priority")

    /**
     * The boxed Integer type makes the resolved adapter accept JSON null, and id and priority both
     * share it.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "title")

    /**
     * Capacity 28 equals the final text length: 21 characters of prefix, 6 for AdItem and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("AdItem").append(')')
    }

    override fun fromJson(reader: JsonReader): AdItem {
        var id: Int? = null
        var title: String? = null
        var linkUrl: String? = null
        var imageUrl: String? = null
        var slot: String? = null
        var priority: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key yields -1 and is skipped with its value, a repeated key overwrites
            // the earlier value, and a missing key leaves null.
            when (reader.selectName(options)) {
                0 -> id = nullableIntAdapter.fromJson(reader)
                1 -> title = nullableStringAdapter.fromJson(reader)
                2 -> linkUrl = nullableStringAdapter.fromJson(reader)
                3 -> imageUrl = nullableStringAdapter.fromJson(reader)
                4 -> slot = nullableStringAdapter.fromJson(reader)
                5 -> priority = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The JSON key image_url lands in the imageUrl property, while link_url keeps its
        // snake-case name.
        return AdItem(
            id = id,
            title = title,
            link_url = linkUrl,
            imageUrl = imageUrl,
            slot = slot,
            priority = priority,
        )
    }

    /**
     * Whether keys holding null values appear in the output depends on the writer's serializeNulls
     * setting.
     */
    override fun toJson(writer: JsonWriter, value_: AdItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("link_url")
        nullableStringAdapter.toJson(writer, value_.link_url)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.name("slot")
        nullableStringAdapter.toJson(writer, value_.slot)
        writer.name("priority")
        nullableIntAdapter.toJson(writer, value_.priority)
        writer.endObject()
    }
}
