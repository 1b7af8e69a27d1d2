/*
 * Converts ContinueWatchingItem to and from JSON objects through Moshi. The init block gets one
 * delegate adapter per value type from the Moshi instance, and fromJson and toJson share those
 * delegates along with the name table in options. fromJson reads keys in any order into locals and
 * records in mask0 which defaulted properties arrived. If every one arrived it calls the primary
 * constructor; otherwise it looks up the defaults constructor once, caches it in constructorRef,
 * and passes the mask so absent properties take their declared defaults. toJson writes all twelve
 * properties in one fixed order.
 */
package com.example.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ContinueWatchingItemJsonAdapter(moshi: Moshi) : JsonAdapter<ContinueWatchingItem>() {
    @Volatile
    private var constructorRef: Constructor<ContinueWatchingItem>? = null
    /**
     * Key table for selectName: each name's position is the index matched by the when branches in
     * fromJson, so reordering or inserting names here must be mirrored there and in the mask bits.
     */
    private val options = JsonReader.Options.of(
        "contentId",
        "title",
        "poster",
        "position",
        "duration",
        "videoUrl",
        "seriesId",
        "seasonTitle",
        "episodeTitle",
        "playlistJson",
        "isWatched",
        "lastWatched"
    )
    /**
     * One delegate per value type serves every property of that type; the property name given at
     * lookup does not tie it to that property.
     */
    private val stringAdapter: JsonAdapter<String>
    private val nullableStringAdapter: JsonAdapter<String?>
    private val longAdapter: JsonAdapter<Long>
    private val booleanAdapter: JsonAdapter<Boolean>

    init {
        this.stringAdapter = moshi.adapter<String>(
            String::class.java,
            emptySet<Annotation?>(),
            "contentId"
        )
        this.nullableStringAdapter = moshi.adapter<String?>(
            String::class.java,
            emptySet<Annotation?>(),
            "poster"
        )
        this.longAdapter = moshi.adapter<Long>(
            Long::class.javaPrimitiveType,
            emptySet<Annotation?>(),
            "position"
        )
        this.booleanAdapter = moshi.adapter<Boolean>(
            Boolean::class.javaPrimitiveType,
            emptySet<Annotation?>(),
            "isWatched"
        )
    }

    override fun toString(): String {
        // Capacity 42 is the exact result length: 21 characters of "GeneratedJsonAdapter(", 20 of
        // the type name and 1 for the closing parenthesis.
        val builder = StringBuilder(42)
        builder.append("GeneratedJsonAdapter(").append("ContinueWatchingItem").append(')')
        return builder.toString()
    }

    override fun fromJson(reader: JsonReader): ContinueWatchingItem {
        reader.beginObject()

        // contentId and title start null so a missing key can be told apart from a present one;
        // the primitives start at placeholders that the defaults constructor ignores while their
        // mask bit stays set.
        var contentId: String? = null
        var title: String? = null
        var poster: String? = null
        var position = 0L
        var duration = 0L
        var videoUrl: String? = null
        var seriesId: String? = null
        var seasonTitle: String? = null
        var episodeTitle: String? = null
        var playlistJson: String? = null
        var isWatched = false
        var lastWatched = 0L
        // Each cleared bit marks a property with a default value that was present in the JSON
        var mask0 = -1

        // Keys may arrive in any order, and a key that appears twice keeps its last value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A result of -1 means the name is not in options; both the name and its value
                    // must be consumed to keep the reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    contentId = stringAdapter.fromJson(reader)
                    // An explicit JSON null for a required property fails at once with
                    // unexpectedNull, rather than later as a missing property.
                    if (contentId == null) {
                        throw Util.unexpectedNull("contentId", "contentId", reader)
                    }
                }

                1 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                }

                2 -> {
                    poster = nullableStringAdapter.fromJson(reader)
                    // Bit 2 matches poster's parameter position, and -5 is ~4; a present null
                    // still clears the bit, so an explicit null overrides any default.
                    mask0 = mask0 and -5
                }

                3 -> {
                    position = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("position", "position", reader)
                    // Each later branch clears the bit equal to its option index: position clears
                    // bit 3 (-9 is ~8), up to lastWatched at bit 11 (-2049 is ~2048).
                    mask0 = mask0 and -9
                }

                4 -> {
                    duration = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("duration", "duration", reader)
                    mask0 = mask0 and -17
                }

                5 -> {
                    videoUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -33
                }

                6 -> {
                    seriesId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -65
                }

                7 -> {
                    seasonTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -129
                }

                8 -> {
                    episodeTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -257
                }

                9 -> {
                    playlistJson = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -513
                }

                10 -> {
                    isWatched = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isWatched", "isWatched", reader)
                    mask0 = mask0 and -1025
                }

                11 -> {
                    lastWatched = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("lastWatched", "lastWatched", reader)
                    mask0 = mask0 and -2049
                }

            }
        }

        reader.endObject()
        // All defaulted properties were present, so the primary constructor can be used
        if (mask0 == -4093) {
            // Clearing bits 2 through 11 removes 4 + 8 + ... + 2048 = 4092 from -1, giving -4093.
            // Example: an object lacking only "poster" leaves bit 2 set, mask0 is -4089, and
            // control falls through to the defaults constructor.
            return ContinueWatchingItem(
                contentId ?: throw Util.missingProperty("contentId", "contentId", reader),
                title ?: throw Util.missingProperty("title", "title", reader),
                poster,
                position,
                duration,
                videoUrl,
                seriesId,
                seasonTitle,
                episodeTitle,
                playlistJson,
                isWatched,
                lastWatched
            )
        }

        // Otherwise use the synthetic defaults constructor, which takes the mask and a marker
        var localConstructor: Constructor<ContinueWatchingItem>? = constructorRef
        // The parameter list is the twelve property types in declaration order, then the Int mask
        // and the marker class; if it does not match the class's constructor,
        // getDeclaredConstructor throws NoSuchMethodException.
        if (localConstructor == null) {
            localConstructor =
                (ContinueWatchingItem::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ))
                    .also { constructorRef = it }
        }

        // Required properties are checked after the lookup, so a missing contentId or title still
        // fails with missingProperty on this path.
        if (contentId == null) {
            throw Util.missingProperty("contentId", "contentId", reader)
        }

        if (title == null) {
            throw Util.missingProperty("title", "title", reader)
        }
        // The mask tells the defaults constructor which arguments to replace with declared
        // defaults; the trailing null fills the marker parameter.
        return localConstructor.newInstance(contentId, title, poster, position, duration, videoUrl, seriesId, seasonTitle, episodeTitle, playlistJson, isWatched, lastWatched, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: ContinueWatchingItem?) {
        // Only non-null items are written; nullable values need this adapter wrapped by
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Names are written in the same order as options, and every nullable property is passed
        // even when null, leaving it to the writer's null handling whether that pair appears in
        // the output.
        writer.beginObject()
        writer.name("contentId")
        stringAdapter.toJson(writer, value_.contentId)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("poster")
        nullableStringAdapter.toJson(writer, value_.poster)
        writer.name("position")
        longAdapter.toJson(writer, value_.position)
        writer.name("duration")
        longAdapter.toJson(writer, value_.duration)
        writer.name("videoUrl")
        nullableStringAdapter.toJson(writer, value_.videoUrl)
        writer.name("seriesId")
        nullableStringAdapter.toJson(writer, value_.seriesId)
        writer.name("seasonTitle")
        nullableStringAdapter.toJson(writer, value_.seasonTitle)
        writer.name("episodeTitle")
        nullableStringAdapter.toJson(writer, value_.episodeTitle)
        writer.name("playlistJson")
        nullableStringAdapter.toJson(writer, value_.playlistJson)
        writer.name("isWatched")
        booleanAdapter.toJson(writer, value_.isWatched)
        writer.name("lastWatched")
        longAdapter.toJson(writer, value_.lastWatched)
        writer.endObject()
    }
}
