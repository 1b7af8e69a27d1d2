/*
 * Converts DownloadRecord to and from JSON objects through Moshi, using delegates for String,
 * nullable String and Long obtained once in init. fromJson collects keys in any order, requires
 * id, contentId, title, videoUrl and downloadId, and tracks only timestamp in the mask. When
 * timestamp is present the primary constructor is used; otherwise a cached reflective defaults
 * constructor fills it from DownloadRecord's default, the current time. toJson writes all nine
 * properties in one fixed order.
 */
package com.example.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DownloadRecordJsonAdapter(moshi: Moshi) : JsonAdapter<DownloadRecord>() {
    @Volatile
    private var constructorRef: Constructor<DownloadRecord>? = null
    /**
     * Each name's index is the when branch in fromJson that handles it: id is 0, through timestamp
     * at 8.
     */
    private val options = JsonReader.Options.of(
        "id",
        "contentId",
        "title",
        "subtitle",
        "localUri",
        "videoUrl",
        "downloadId",
        "size",
        "timestamp"
    )
    private val stringAdapter: JsonAdapter<String>
    private val nullableStringAdapter: JsonAdapter<String?>
    private val longAdapter: JsonAdapter<Long>

    init {
        this.stringAdapter = moshi.adapter<String>(
            String::class.java,
            emptySet<Annotation?>(),
            "id"
        )
        this.nullableStringAdapter = moshi.adapter<String?>(
            String::class.java,
            emptySet<Annotation?>(),
            "subtitle"
        )
        this.longAdapter = moshi.adapter<Long>(
            Long::class.javaPrimitiveType,
            emptySet<Annotation?>(),
            "downloadId"
        )
    }

    override fun toString(): String {
        // 36 is the exact result length: 21 for the prefix, 14 for the type name and 1 for the
        // parenthesis.
        val builder = StringBuilder(36)
        builder.append("GeneratedJsonAdapter(").append("DownloadRecord").append(')')
        return builder.toString()
    }

    override fun fromJson(reader: JsonReader): DownloadRecord {
        reader.beginObject()
        var id: String? = null
        var contentId: String? = null
        var title: String? = null
        var subtitle: String? = null
        var localUri: String? = null
        var videoUrl: String? = null
        // downloadId is boxed because it has no default, so null marks a missing key; timestamp
        // instead uses a 0L placeholder that is ignored while its mask bit stays set.
        var downloadId: Long? = null
        var size: String? = null
        var timestamp = 0L
        // Each cleared bit marks a property with a default value that was present in the JSON
        var mask0 = -1

        // Unknown keys are skipped together with their value, and a repeated key keeps its last
        // value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }

                1 -> {
                    contentId = stringAdapter.fromJson(reader)
                    if (contentId == null) {
                        throw Util.unexpectedNull("contentId", "contentId", reader)
                    }
                }

                2 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                }

                3 -> {
                    // Nullable properties accept a JSON null and leave the mask alone because they
                    // have no defaults; an absent key leaves them null.
                    subtitle = nullableStringAdapter.fromJson(reader)
                }

                4 -> {
                    localUri = nullableStringAdapter.fromJson(reader)
                }

                5 -> {
                    // videoUrl is non-null in DownloadRecord, so it takes the required-string path
                    // even though it sits among nullable fields.
                    videoUrl = stringAdapter.fromJson(reader)
                    if (videoUrl == null) {
                        throw Util.unexpectedNull("videoUrl", "videoUrl", reader)
                    }
                }

                6 -> {
                    downloadId = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("downloadId", "downloadId", reader)
                }

                7 -> {
                    size = nullableStringAdapter.fromJson(reader)
                }

                8 -> {
                    timestamp = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    // -257 is ~256, clearing bit 8, which is timestamp's parameter position.
                    mask0 = mask0 and -257
                }

            }
        }

        reader.endObject()
        // All defaulted properties were present, so the primary constructor can be used
        if (mask0 == -257) {
            // mask0 is -257 only when timestamp was read; the required properties are still
            // checked one by one as the arguments are built.
            return DownloadRecord(
                id ?: throw Util.missingProperty("id", "id", reader),
                contentId ?: throw Util.missingProperty("contentId", "contentId", reader),
                title ?: throw Util.missingProperty("title", "title", reader),
                subtitle,
                localUri,
                videoUrl ?: throw Util.missingProperty("videoUrl", "videoUrl", reader),
                downloadId ?: throw Util.missingProperty("downloadId", "downloadId", reader),
                size,
                timestamp
            )
        }

        // Otherwise use the synthetic defaults constructor, which takes the mask and a marker
        var localConstructor: Constructor<DownloadRecord>? = constructorRef
        // Nine property types, then the Int mask and the marker class; downloadId and timestamp
        // are primitive long here.
        if (localConstructor == null) {
            localConstructor =
                (DownloadRecord::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ))
                    .also { constructorRef = it }
        }

        // Missing required keys fail here, after the lookup; once checked, the values smart-cast
        // to non-null for the call below.
        if (id == null) {
            throw Util.missingProperty("id", "id", reader)
        }
        if (contentId == null) {
            throw Util.missingProperty("contentId", "contentId", reader)
        }
        if (title == null) {
            throw Util.missingProperty("title", "title", reader)
        }
        if (videoUrl == null) {
            throw Util.missingProperty("videoUrl", "videoUrl", reader)
        }
        if (downloadId == null) {
            throw Util.missingProperty("downloadId", "downloadId", reader)
        }
        // Example: an object with no "timestamp" key leaves mask0 at -1 with bit 8 set, so the
        // constructor ignores the 0L placeholder and uses System.currentTimeMillis().
        return localConstructor.newInstance(id, contentId, title, subtitle, localUri, videoUrl, downloadId, size, timestamp, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: DownloadRecord?) {
        // Only non-null items are written; nullable values need this adapter wrapped by
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All nine names are written in options order; subtitle, localUri and size go through the
        // nullable delegate and may be null.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("contentId")
        stringAdapter.toJson(writer, value_.contentId)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, value_.subtitle)
        writer.name("localUri")
        nullableStringAdapter.toJson(writer, value_.localUri)
        writer.name("videoUrl")
        stringAdapter.toJson(writer, value_.videoUrl)
        writer.name("downloadId")
        longAdapter.toJson(writer, value_.downloadId)
        writer.name("size")
        nullableStringAdapter.toJson(writer, value_.size)
        writer.name("timestamp")
        longAdapter.toJson(writer, value_.timestamp)
        writer.endObject()
    }
}
