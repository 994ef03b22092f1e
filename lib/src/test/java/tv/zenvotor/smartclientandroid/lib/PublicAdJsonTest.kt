/*
 * Checks that Moshi, built with the Kotlin reflection factory, still uses the generated SxPublicAd
 * adapter. It also checks that this adapter reads given keys onto the constructor defaults and
 * skips unknown keys, rejects a null for isLinear, and writes JSON it reads back to an equal
 * object.
 */
package tv.zenvotor.smartclientandroid.lib

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.*
import org.junit.Test
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant
import tv.zenvotor.smartclientandroid.lib.dto.core.*

class PublicAdJsonTest {
    private val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(SxPublicAd::class.java)

    @Test
    fun readsThroughGeneratedAdapterWithDefaults() {
        assertTrue(adapter.toString(), adapter.toString().startsWith("GeneratedJsonAdapter(SxPublicAd)"))
        // The unknown key x and the explicit nulls for icons and error must still give an object
        // equal to one built with only width set.
        assertEquals(SxPublicAd(width = 64), adapter.fromJson("""{"width":64,"icons":null,"error":null,"x":{"y":[1]}}"""))
        // An explicit null for isLinear must fail, and the message must name that field.
        val e = assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"isLinear":null}""") }
        assertTrue(e.message!!, "isLinear" in e.message!!)
    }

    @Test
    fun roundTrips() {
        // Sets nested objects, lists and enums so that the round trip goes through each of their
        // adapters.
        val ad = SxPublicAd(isSkippable = true, skipOffset = 5, duration = 2.0, volume = 0.5f,
            closedCaptions = listOf(SxClosedCaption("file:/c.vtt", "text/vtt", "en")),
            verifications = listOf(SxAdVerification("v", SxAdVerification.JavascriptResource("https://h/v.js"), "p=1")),
            info = SxAdInfo(SxAdInfo.Header(SxAdInfoEventType.ON_AD_START), SxVariant.OPENER),
            error = SxPluginError(1, "e"))
        assertEquals(ad, adapter.fromJson(adapter.toJson(ad)))
    }
}
