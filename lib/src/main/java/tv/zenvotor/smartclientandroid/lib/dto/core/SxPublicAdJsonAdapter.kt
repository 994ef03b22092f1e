/*
 * Converts SxPublicAd objects to and from JSON objects with Moshi, using one key per property.
 * fromJson reads keys in any order and matches them against a fixed name list. It skips unknown
 * keys and records in a bit mask which of the twenty properties were present. It then builds the
 * object through the constructor that takes that mask, so absent properties get their defaults.
 * toJson writes all twenty properties in a fixed order through the same per-type adapters, and the
 * only state kept between calls is the constructor found by reflection on the first parse.
 */
package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Uses the Moshi instance only while the adapter is being built, to fetch the delegate adapters;
 * it keeps no reference to it afterwards.
 */
internal class SxPublicAdJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SxPublicAd>() {
    /**
     * selectName returns the position of a key in this list, so position i is both the when branch
     * and the mask bit for that property; reordering names here without changing both would put
     * values in the wrong properties.
     */
    private val options = JsonReader.Options.of("isExpanded", "isInteractive", "isLinear",
        "isSkippable", "skipOffset", "hasClickThrough", "width", "height", "remainingTime",
        "currentTime", "duration", "volume", "companions", "extensions", "icons", "closedCaptions",
        "verifications", "info", "error", "wrappers")

    /**
     * Shared by all five Boolean properties; the trailing name only labels the lookup.
     */
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(),
        "isExpanded")

    /**
     * Serves skipOffset, width and height alike.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "skipOffset")

    /**
     * Serves remainingTime, currentTime and duration.
     */
    private val doubleAdapter = moshi.adapter<Double>(Double::class.javaPrimitiveType, emptySet(),
        "remainingTime")

    private val floatAdapter = moshi.adapter<Float>(Float::class.javaPrimitiveType, emptySet(), "volume")

    /**
     * With Any as the element type, companions, extensions and wrappers come back as whatever
     * Moshi's object adapter yields for each element (maps, lists, strings, numbers, booleans),
     * not as typed objects.
     */
    private val listOfAnyAdapter = moshi.adapter<List<Any>>(Types.newParameterizedType(List::class.java,
        Any::class.java), emptySet(), "companions")

    /**
     * Only icons and error are read with adapters that accept null, so these are the two keys
     * where a JSON null is stored rather than rejected.
     */
    private val nullableAnyAdapter = moshi.adapter<Any?>(Any::class.java, emptySet(), "icons")

    private val listOfSxClosedCaptionAdapter =
        moshi.adapter<List<SxClosedCaption>>(Types.newParameterizedType(List::class.java,
            SxClosedCaption::class.java), emptySet(), "closedCaptions")

    private val listOfSxAdVerificationAdapter =
        moshi.adapter<List<SxAdVerification>>(Types.newParameterizedType(List::class.java,
            SxAdVerification::class.java), emptySet(), "verifications")

    private val sxAdInfoAdapter = moshi.adapter<SxAdInfo>(SxAdInfo::class.java, emptySet(), "info")

    private val nullableSxPluginErrorAdapter = moshi.adapter<SxPluginError?>(SxPluginError::class.java, emptySet(),
        "error")

    @Volatile
    private var constructorRef: Constructor<SxPublicAd>? = null
    /**
     * Returns only a label naming the adapter's target type.
     */
    public override fun toString(): String {
        return buildString(32) {
            append("GeneratedJsonAdapter(").append("SxPublicAd").append(')')
        }
    }

    /**
     * Consumes exactly one JSON object from the reader, which must be positioned at its opening
     * brace.
     */
    public override fun fromJson(reader: JsonReader): SxPublicAd {
        // These starting values only fill argument slots; when a key is absent, its mask bit stays
        // set and the constructor uses the property's default instead of the slot.
        var isExpanded: Boolean? = false
        var isInteractive: Boolean? = false
        var isLinear: Boolean? = false
        var isSkippable: Boolean? = false
        var skipOffset: Int? = 0
        var hasClickThrough: Boolean? = false
        var width: Int? = 0
        var height: Int? = 0
        var remainingTime: Double? = 0.0
        var currentTime: Double? = 0.0
        var duration: Double? = 0.0
        var volume: Float? = 0.0f
        // Reference properties start as null for the same reason and are passed that way unless
        // their key was read.
        var companions: List<Any>? = null
        var extensions: List<Any>? = null
        var icons: Any? = null
        var closedCaptions: List<SxClosedCaption>? = null
        var verifications: List<SxAdVerification>? = null
        var info: SxAdInfo? = null
        var error: SxPluginError? = null
        var wrappers: List<Any>? = null
        // Each cleared bit marks a property read from JSON; set bits use the constructor default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is read twice; the later value wins and its bit is just
            // cleared again.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed together with their whole value, nested or not, so
                    // the loop stays aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null for a non-nullable property aborts the parse with the exception
                    // Util.unexpectedNull builds, naming the property and reader position, instead
                    // of falling back to the default.
                    isExpanded = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("isExpanded", "isExpanded", reader)
                    // Each branch clears the bit equal to its option position: 0xfffffffe clears
                    // bit 0 here, and 0xffffffef in branch 4 clears bit 4, value 16.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    isInteractive = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("isInteractive", "isInteractive", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    isLinear = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLinear", "isLinear", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    isSkippable = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("isSkippable", "isSkippable", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    skipOffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("skipOffset", "skipOffset", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    hasClickThrough = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("hasClickThrough", "hasClickThrough", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    remainingTime = doubleAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("remainingTime", "remainingTime", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }

                9 -> {
                    currentTime = doubleAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("currentTime", "currentTime", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }

                10 -> {
                    duration = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
                            "duration", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }

                11 -> {
                    volume = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("volume", "volume",
                            reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }

                12 -> {
                    companions = listOfAnyAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("companions", "companions", reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }

                13 -> {
                    extensions = listOfAnyAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("extensions", "extensions", reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }

                14 -> {
                    // The value is stored and the bit cleared even when the JSON value is null, so
                    // an explicit null replaces whatever default icons has.
                    icons = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }

                15 -> {
                    closedCaptions = listOfSxClosedCaptionAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("closedCaptions", "closedCaptions", reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }

                16 -> {
                    verifications = listOfSxAdVerificationAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("verifications", "verifications", reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }

                17 -> {
                    info = sxAdInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("info", "info", reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }

                18 -> {
                    // As with icons, an explicit null is kept rather than replaced by the default.
                    error = nullableSxPluginErrorAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }

                19 -> {
                    wrappers = listOfAnyAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("wrappers", "wrappers", reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
            }
        }
        // Leaves the reader just past this object's closing brace, ready for the caller's next
        // token.
        reader.endObject()
        // The parameter types are the twenty properties in the order newInstance passes them, then
        // the Int mask and Kotlin's default-argument marker; if they stop matching SxPublicAd's
        // constructor, the lookup throws NoSuchMethodException on the first parse.
        val localConstructor: Constructor<SxPublicAd> = this.constructorRef ?: SxPublicAd::class.java.getDeclaredConstructor(
            Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Double::class.javaPrimitiveType,
            Double::class.javaPrimitiveType,
            Double::class.javaPrimitiveType,
            Float::class.javaPrimitiveType,
            List::class.java,
            List::class.java,
            Any::class.java,
            List::class.java,
            List::class.java,
            SxAdInfo::class.java,
            SxPluginError::class.java,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also{ this.constructorRef = it }
        // Worked example: {"width":640,"icons":null} clears bit 6 and then bit 14, so mask0 goes
        // 0xffffffff, 0xffffffbf, 0xffffbfbf; the result has width 640, null icons and defaults
        // everywhere else. Bits 20 to 31 stay set and unused, and the final null fills the marker
        // slot.
        return localConstructor.newInstance(
            isExpanded,
            isInteractive,
            isLinear,
            isSkippable,
            skipOffset,
            hasClickThrough,
            width,
            height,
            remainingTime,
            currentTime,
            duration,
            volume,
            companions,
            extensions,
            icons,
            closedCaptions,
            verifications,
            info,
            error,
            wrappers,
            mask0,
            null)
    }

    /**
     * Rejects only a null ad itself; null properties inside a non-null ad go through their own
     * adapters.
     */
    public override fun toJson(writer: JsonWriter, value: SxPublicAd?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every property is written, including ones equal to their defaults, in options order, so
        // reading this output back through fromJson clears all twenty mask bits.
        writer.beginObject()
        writer.name("isExpanded")
        booleanAdapter.toJson(writer, value.isExpanded)
        writer.name("isInteractive")
        booleanAdapter.toJson(writer, value.isInteractive)
        writer.name("isLinear")
        booleanAdapter.toJson(writer, value.isLinear)
        writer.name("isSkippable")
        booleanAdapter.toJson(writer, value.isSkippable)
        writer.name("skipOffset")
        intAdapter.toJson(writer, value.skipOffset)
        writer.name("hasClickThrough")
        booleanAdapter.toJson(writer, value.hasClickThrough)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("remainingTime")
        doubleAdapter.toJson(writer, value.remainingTime)
        writer.name("currentTime")
        doubleAdapter.toJson(writer, value.currentTime)
        writer.name("duration")
        doubleAdapter.toJson(writer, value.duration)
        writer.name("volume")
        floatAdapter.toJson(writer, value.volume)
        writer.name("companions")
        // Elements typed Any are written according to their runtime type, so each must be a type
        // this Moshi instance can serialize.
        listOfAnyAdapter.toJson(writer, value.companions)
        writer.name("extensions")
        listOfAnyAdapter.toJson(writer, value.extensions)
        writer.name("icons")
        // For a null icons or error, the name is written first and the null then goes through the
        // writer's null handling, so whether the key appears depends on its serializeNulls
        // setting.
        nullableAnyAdapter.toJson(writer, value.icons)
        writer.name("closedCaptions")
        listOfSxClosedCaptionAdapter.toJson(writer, value.closedCaptions)
        writer.name("verifications")
        listOfSxAdVerificationAdapter.toJson(writer, value.verifications)
        writer.name("info")
        sxAdInfoAdapter.toJson(writer, value.info)
        writer.name("error")
        nullableSxPluginErrorAdapter.toJson(writer, value.error)
        writer.name("wrappers")
        listOfAnyAdapter.toJson(writer, value.wrappers)
        writer.endObject()
    }
}
