// Stand-in for the ad core and ad server behind the SDK's facade.
// It reads small VAST documents (the ad tag and optional opener, bumper and closer) from URLs,
// builds a slot of linear items from them, and turns the player events it is told into ad events
// (impression, quartiles, skippable state, pause/play, finish, skip, error, slot complete).
// Every event carries the current item as public ad JSON built from the loaded document.
package tv.zenvotor.smartcore

import org.json.JSONArray
import org.json.JSONObject
import org.w3c.dom.Element
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Plays the loaded items in the order opener, ad tag, bumper, closer, tracked by one index.
 * loadAdTag fetches each document on the calling thread, and any read or parse failure leaves the
 * slot empty and reports error 303, then slot completion; startAdSlot fails the same way without a
 * prior successful load. Each play resets the item's per-play state, so starting the slot again
 * repeats impression and quartiles. ENDED moves to the next item or completes the slot, and
 * completion sets the index to -1, after which player events and skipAd do nothing and
 * clickThrough returns null.
 */
class SmartCore(private val listener: Listener) {
    interface Listener {
        fun onAdTagLoaded()
        fun onAdSlotChanged(publicAdSlotJson: String)
        fun onVariantChanged(variant: String)
        fun onMediaLoadRequest(url: String)
        fun onAdEvent(type: String, publicAdJson: String)
    }

    private class Caption(val url: String, val mimeType: String, val language: String)

    private class Verification(val vendor: String, val scriptUrl: String, val parameters: String?)

    private class Item(
        val variant: String,
        val duration: Double,
        val skipAt: Double, // seconds, -1 when not skippable
        val mediaUrl: String,
        val width: Int,
        val height: Int,
        val clickThrough: String?,
        val captions: List<Caption>,
        val verifications: List<Verification>,
    ) {
        // Per-play state, reset each time the item starts
        var currentTime = 0.0
        var impressed = false
        var paused = false
        var quartiles = 0
        var skippable = false
    }

    private var items: List<Item> = emptyList()
    private var index = -1
    private var volume = 1.0f

    private val current: Item? get() = items.getOrNull(index)

    fun loadAdTag(adTag: String, opener: String?, closer: String?, bumper: String?) {
        items = emptyList()
        index = -1
        val loaded = try {
            listOf(opener to "OPENER", adTag to "COMMERCIAL", bumper to "BUMPER", closer to "CLOSER")
                .filter { (url, variant) -> variant == "COMMERCIAL" || !url.isNullOrBlank() }
                .map { (url, variant) -> readItem(url!!.trim(), variant) }
        } catch (e: Exception) {
            fail(303, "Ad tag could not be loaded: ${e.message}")
            return
        }
        items = loaded
        listener.onAdSlotChanged(slotJson(false))
        listener.onAdTagLoaded()
    }

    fun startAdSlot() {
        if (items.isEmpty()) {
            fail(303, "No ad slot loaded")
            return
        }
        play(0)
    }

    fun reportPlayerEvent(type: String, positionMs: Long) {
        val item = current ?: return
        when (type) {
            "PLAYER_PLAY" -> if (!item.impressed) {
                item.impressed = true
                event("ON_AD_IMPRESSION")
            } else if (item.paused) {
                item.paused = false
                event("ON_AD_PLAYING")
            }
            "PLAYER_PAUSE" -> if (item.impressed && !item.paused) {
                item.paused = true
                event("ON_AD_PAUSED")
            }
        }
        // A position moves an item only once it plays: after ENDED the old item's position still comes
        if (item.impressed) advance(item, positionMs)
        when (type) {
            "ENDED" -> {
                event("ON_AD_FINISHED")
                next()
            }
            "ERROR" -> fail(405, "Media playback error")
        }
    }

    fun skipAd() {
        if (current?.skippable != true) return
        event("ON_AD_SKIPPED")
        next()
    }

    fun clickThrough(): String? = current?.clickThrough

    fun setVolume(volume: Float) {
        this.volume = volume
        event("ON_AD_VOLUME_CHANGED")
    }

    // Moves the current time and fires quartiles and the skippable state once each
    private fun advance(item: Item, positionMs: Long) {
        item.currentTime = maxOf(0.0, positionMs / 1000.0)
        while (item.quartiles < 3 && item.duration > 0 &&
            item.currentTime >= item.duration * (item.quartiles + 1) / 4
        ) {
            item.quartiles++
            event(listOf("ON_AD_FIRST_QUARTILE", "ON_AD_MID_POINT", "ON_AD_THIRD_QUARTILE")[item.quartiles - 1])
        }
        if (!item.skippable && item.skipAt >= 0 && item.currentTime >= item.skipAt) {
            item.skippable = true
            event("ON_AD_SKIPPABLE_STATE_CHANGE")
        }
    }

    private fun play(i: Int) {
        index = i
        val item = items[i]
        item.currentTime = 0.0
        item.impressed = false
        item.paused = false
        item.quartiles = 0
        item.skippable = false
        listener.onVariantChanged(item.variant)
        if (item.verifications.isNotEmpty()) event("ON_AD_VERIFICATION_DETECTED")
        event("ON_AD_TAG_PARSED")
        listener.onMediaLoadRequest(item.mediaUrl)
        event("ON_AD_START")
    }

    private fun next() {
        if (index + 1 < items.size) play(index + 1) else complete()
    }

    private fun fail(code: Int, message: String) {
        event("ON_AD_ERROR", JSONObject().put("code", code).put("message", message))
        complete()
    }

    private fun complete() {
        if (items.isNotEmpty()) listener.onAdSlotChanged(slotJson(true))
        event("ON_AD_SLOT_COMPLETE")
        index = -1
    }

    private fun slotJson(completed: Boolean): String = JSONObject()
        .put("variants", JSONArray(items.map { it.variant }))
        .put("isCompleted", completed)
        .toString()

    private fun event(type: String, error: JSONObject? = null) {
        listener.onAdEvent(type, publicAd(current, type, error).toString())
    }

    private fun publicAd(item: Item?, type: String, error: JSONObject?): JSONObject {
        val duration = item?.duration ?: 0.0
        val time = item?.currentTime ?: 0.0
        val captions = JSONArray()
        item?.captions?.forEach {
            captions.put(JSONObject().put("url", it.url).put("mimeType", it.mimeType).put("language", it.language))
        }
        val verifications = JSONArray()
        item?.verifications?.forEach {
            verifications.put(
                JSONObject()
                    .put("vendor", it.vendor)
                    .put("javascriptResource", JSONObject().put("url", it.scriptUrl))
                    .put("verificationParameters", it.parameters ?: JSONObject.NULL)
            )
        }
        return JSONObject()
            .put("isExpanded", false)
            .put("isInteractive", false)
            .put("isLinear", true)
            .put("isSkippable", item?.skippable ?: false)
            .put("skipOffset", item?.skipAt?.toInt() ?: -1)
            .put("hasClickThrough", item?.clickThrough != null)
            .put("width", item?.width ?: 0)
            .put("height", item?.height ?: 0)
            .put("remainingTime", maxOf(0.0, duration - time))
            .put("currentTime", time)
            .put("duration", duration)
            .put("volume", volume)
            .put("companions", JSONArray())
            .put("extensions", JSONArray())
            .put("icons", JSONObject.NULL)
            .put("closedCaptions", captions)
            .put("verifications", verifications)
            .put("info", JSONObject()
                .put("header", JSONObject().put("type", type))
                .put("variant", item?.variant ?: "COMMERCIAL"))
            .put("error", error ?: JSONObject.NULL)
            .put("wrappers", JSONArray())
    }

    // Reads a VAST document and takes its first inline linear ad that has a media file
    private fun readItem(url: String, variant: String): Item {
        val doc = URL(url).openStream().use {
            DocumentBuilderFactory.newInstance().apply { isCoalescing = true }.newDocumentBuilder().parse(it)
        }
        for (inLine in elements(doc.documentElement, "InLine")) {
            for (linear in elements(inLine, "Linear")) {
                val media = elements(linear, "MediaFile").firstOrNull() ?: continue
                val mediaUrl = media.textContent.trim()
                if (mediaUrl.isEmpty()) continue
                val duration = elements(linear, "Duration").firstOrNull()?.let { seconds(it.textContent) }
                    ?: error("Linear ad without a valid Duration")
                return Item(
                    variant = variant,
                    duration = duration,
                    skipAt = seconds(linear.getAttribute("skipoffset")) ?: -1.0,
                    mediaUrl = mediaUrl,
                    width = media.getAttribute("width").trim().toIntOrNull() ?: 0,
                    height = media.getAttribute("height").trim().toIntOrNull() ?: 0,
                    clickThrough = elements(linear, "ClickThrough").firstOrNull()?.textContent?.trim()?.ifEmpty { null },
                    captions = elements(linear, "ClosedCaptionFile").map {
                        Caption(it.textContent.trim(), it.getAttribute("type"), it.getAttribute("language"))
                    },
                    verifications = elements(inLine, "Verification").map { v ->
                        Verification(
                            v.getAttribute("vendor"),
                            elements(v, "JavaScriptResource").firstOrNull()?.textContent?.trim().orEmpty(),
                            elements(v, "VerificationParameters").firstOrNull()?.textContent?.trim(),
                        )
                    },
                )
            }
        }
        error("No linear ad with a media file")
    }

    private fun elements(parent: Element, name: String): List<Element> {
        val nodes = parent.getElementsByTagName(name)
        return (0 until nodes.length).map { nodes.item(it) as Element }
    }

    // HH:MM:SS or HH:MM:SS.mmm to seconds, null when not in that form
    private fun seconds(text: String): Double? {
        val m = Regex("""(\d+):(\d{1,2}):(\d{1,2}(?:\.\d+)?)""").matchEntire(text.trim()) ?: return null
        val (h, min, s) = m.destructured
        return h.toInt() * 3600 + min.toInt() * 60 + s.toDouble()
    }
}
