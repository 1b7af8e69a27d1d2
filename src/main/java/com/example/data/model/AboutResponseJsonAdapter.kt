/*
 * Converts AboutResponse to and from JSON by hand with Moshi's streaming reader and writer.
 * fromJson reads the object in one pass. It matches each key by index against a fixed option table
 * and decodes each value with one shared String adapter, skipping keys that are not in the table.
 * toJson writes the same ten keys in the same order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AboutResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AboutResponse>() {

    /**
     * Each name's position here is its case number in fromJson's when, so "email" is 5; reordering
     * this list without renumbering the cases would put values into the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "title", "description", "telegram", "instagram", "website",
        "email", "phone", "logo", "app_name", "app_version"
    )

    /**
     * One adapter serves all ten fields because each is a String?. Moshi's built-in String adapter
     * returns null for a JSON null instead of failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "title")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("AboutResponse").append(')')
    }

    /**
     * Collects values into locals first and builds the object only after the whole JSON object has
     * been read.
     */
    override fun fromJson(reader: JsonReader): AboutResponse {
        // Every local starts as null, so an absent key stays null, and a key that appears twice
        // keeps its last value.
        var title: String? = null
        var description: String? = null
        var telegram: String? = null
        var instagram: String? = null
        var website: String? = null
        var email: String? = null
        var phone: String? = null
        var logo: String? = null
        var appName: String? = null
        var appVersion: String? = null
        
        // Throws if the next token is not the start of an object.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matched index into options, or -1 when the name is not in the
            // table.
            when (reader.selectName(options)) {
                0 -> title = nullableStringAdapter.fromJson(reader)
                1 -> description = nullableStringAdapter.fromJson(reader)
                2 -> telegram = nullableStringAdapter.fromJson(reader)
                3 -> instagram = nullableStringAdapter.fromJson(reader)
                4 -> website = nullableStringAdapter.fromJson(reader)
                5 -> email = nullableStringAdapter.fromJson(reader)
                6 -> phone = nullableStringAdapter.fromJson(reader)
                7 -> logo = nullableStringAdapter.fromJson(reader)
                8 -> appName = nullableStringAdapter.fromJson(reader)
                9 -> appVersion = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the whole value, nested or not, puts the reader
                    // at the next key, so unknown fields are ignored.
                    reader.skipValue()
                }
            }
        }
        // Runs once hasNext is false and consumes the closing brace that pairs with beginObject.
        reader.endObject()
        
        return AboutResponse(
            title = title,
            description = description,
            telegram = telegram,
            instagram = instagram,
            website = website,
            email = email,
            phone = phone,
            logo = logo,
            app_name = appName,
            app_version = appVersion
        )
    }
    
    /**
     * A null value throws instead of producing JSON null; callers that must write null wrap this
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: AboutResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Names are written in the same order as options, with each value encoded by the shared
        // adapter.
        writer.beginObject()
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("telegram")
        nullableStringAdapter.toJson(writer, value_.telegram)
        writer.name("instagram")
        nullableStringAdapter.toJson(writer, value_.instagram)
        writer.name("website")
        nullableStringAdapter.toJson(writer, value_.website)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("phone")
        nullableStringAdapter.toJson(writer, value_.phone)
        writer.name("logo")
        nullableStringAdapter.toJson(writer, value_.logo)
        writer.name("app_name")
        nullableStringAdapter.toJson(writer, value_.app_name)
        writer.name("app_version")
        nullableStringAdapter.toJson(writer, value_.app_version)
        writer.endObject()
    }
}
