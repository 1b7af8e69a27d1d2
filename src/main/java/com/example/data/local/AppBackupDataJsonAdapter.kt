/*
 * Converts AppBackupData to and from JSON with Moshi, handing each field to a per-type adapter
 * that is resolved once when this adapter is built. fromJson accepts keys in any order and records
 * in a bitmask which of the six fields appeared. It then calls the primary constructor directly,
 * or, if anything is missing, a reflected defaults constructor that fills the gaps from the data
 * class's declared defaults. toJson always writes all six fields in a fixed order.
 */
package com.example.data.local

import com.example.data.model.ContentItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppBackupDataJsonAdapter(moshi: Moshi) : JsonAdapter<AppBackupData>() {
    /**
     * The key order here fixes the indices that selectName returns, so the when branches 0 to 5
     * must follow the same order; reordering one without the other would store values in the wrong
     * fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "version", "appName", "backupDate", "favorites", "continueWatching", "downloads"
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "version")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "appName")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "backupDate")
    /**
     * List adapters are requested with parameterized types so that Moshi resolves an adapter for
     * the element type rather than for a raw List.
     */
    private val listOfContentItemAdapter: JsonAdapter<List<ContentItem>> = moshi.adapter(Types.newParameterizedType(List::class.java, ContentItem::class.java), emptySet(), "favorites")
    private val listOfContinueWatchingItemAdapter: JsonAdapter<List<ContinueWatchingItem>> = moshi.adapter(Types.newParameterizedType(List::class.java, ContinueWatchingItem::class.java), emptySet(), "continueWatching")
    private val listOfDownloadRecordAdapter: JsonAdapter<List<DownloadRecord>> = moshi.adapter(Types.newParameterizedType(List::class.java, DownloadRecord::class.java), emptySet(), "downloads")

    @Volatile
    private var constructorRef: Constructor<AppBackupData>? = null

    override fun toString(): String = StringBuilder(35).append("GeneratedJsonAdapter(").append("AppBackupData").append(')').toString()

    override fun fromJson(reader: JsonReader): AppBackupData? {
        // Primitive fields start at zero rather than null because newInstance cannot unbox null
        // into int or long parameters; when the field is missing, the defaults constructor ignores
        // this placeholder.
        var version: Int? = 0
        var appName: String? = null
        var backupDate: Long? = 0L
        var favorites: List<ContentItem>? = null
        var continueWatching: List<ContinueWatchingItem>? = null
        var downloads: List<DownloadRecord>? = null
        // Bit i stays set while the field at option index i has not been seen, so -1 means all six
        // are missing; each branch clears its own bit.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Keys not in options return -1 and are skipped along with their values, so extra
            // fields do not fail the decode; a key that appears twice is read twice and the later
            // value wins.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null is rejected instead of falling back to the default,
                    // since none of these fields is nullable.
                    version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    appName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appName", "appName", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    backupDate = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("backupDate", "backupDate", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    favorites = listOfContentItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("favorites", "favorites", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    continueWatching = listOfContinueWatchingItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("continueWatching", "continueWatching", reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    downloads = listOfDownloadRecordAdapter.fromJson(reader) ?: throw Util.unexpectedNull("downloads", "downloads", reader)
                    mask0 = mask0 and 32.inv()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // All six fields present: no defaults needed
        if (mask0 == -64) {
            // These !! cannot fail, because the mask equals -64 only when every branch ran and
            // each branch stored a non-null value. For example, six keys clear bits 1, 2, 4, 8, 16
            // and 32, which leaves -1 with its low six bits zero, that is -64.
            return AppBackupData(
                version = version!!,
                appName = appName!!,
                backupDate = backupDate!!,
                favorites = favorites!!,
                continueWatching = continueWatching!!,
                downloads = downloads!!
            )
        }

        // Otherwise use the synthetic defaults constructor with the missing-field mask
        val localConstructor = constructorRef ?: AppBackupData::class.java.getDeclaredConstructor(
            Int::class.javaPrimitiveType, String::class.java, Long::class.javaPrimitiveType,
            List::class.java, List::class.java, List::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }

        // The mask tells the defaults constructor which parameters to replace with their declared
        // defaults. For example, JSON holding only version and appName gives mask -4, so
        // backupDate becomes the current time and the three lists become empty. The trailing null
        // fills the marker parameter.
        return localConstructor.newInstance(version, appName, backupDate, favorites, continueWatching, downloads, mask0, null)
    }

    /**
     * Writes every field in declaration order, including empty lists, so output from this method
     * decodes through the all-present path without reflection.
     */
    override fun toJson(writer: JsonWriter, value: AppBackupData?) {
        // A null value is refused here; callers that need to write null must wrap the adapter with
        // nullSafe().
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("version")
        intAdapter.toJson(writer, value.version)
        writer.name("appName")
        stringAdapter.toJson(writer, value.appName)
        writer.name("backupDate")
        longAdapter.toJson(writer, value.backupDate)
        writer.name("favorites")
        listOfContentItemAdapter.toJson(writer, value.favorites)
        writer.name("continueWatching")
        listOfContinueWatchingItemAdapter.toJson(writer, value.continueWatching)
        writer.name("downloads")
        listOfDownloadRecordAdapter.toJson(writer, value.downloads)
        writer.endObject()
    }
}
