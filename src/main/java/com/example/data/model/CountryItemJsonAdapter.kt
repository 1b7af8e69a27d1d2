/*
 * Converts CountryItem to and from a JSON object with the keys country_id and name, passing each
 * value to a nullable adapter from Moshi. fromJson keeps a bitmask of the keys it has seen. If
 * both keys were seen it calls the primary constructor. Otherwise it uses a reflected defaults
 * constructor, looked up once and cached, so that missing fields take their declared defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CountryItemJsonAdapter(moshi: Moshi) : JsonAdapter<CountryItem>() {
    /**
     * selectName returns the index in this list, so 0 means country_id and 1 means name;
     * reordering it breaks the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("country_id", "name")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "countryId")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")
    @Volatile
    private var constructorRef: Constructor<CountryItem>? = null
    override fun toString(): String = buildString(33) { append("GeneratedJsonAdapter(").append("CountryItem").append(')') }
    override fun fromJson(reader: JsonReader): CountryItem {
        var countryId: Int? = null
        var name: String? = null
        // Bit 0 stands for country_id and bit 1 for name; a bit that is still set means that key
        // was never read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    countryId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If both keys are present, the mask ends as 0xfffffffc. If only country_id is present, it
        // ends as 0xfffffffe, so the defaults path runs and name gets its default.
        return if (mask0 == 0xfffffffc.toInt()) {
            CountryItem(countryId, name)
        } else {
            // Defaults constructor: the mask marks which parameters fall back to their default values
            (constructorRef ?: CountryItem::class.java.getDeclaredConstructor(Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }).newInstance(countryId, name, mask0, null)
        }
    }
    override fun toJson(writer: JsonWriter, value_: CountryItem?) {
        // Callers that may pass null must wrap the adapter with nullSafe().
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("country_id")
        nullableIntAdapter.toJson(writer, value_.countryId)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
