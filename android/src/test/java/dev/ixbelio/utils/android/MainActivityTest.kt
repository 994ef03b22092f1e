/*
 * A Robolectric test that serves the ad tag's response from a local HTTP server, launches the
 * activity, and records every ad-core event type the ad view reports. It then checks that the
 * second-to-last event is the ad's finish.
 */
package dev.ixbelio.utils.android

import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.zenvotor.smartclientandroid.lib.R
import tv.zenvotor.smartclientandroid.lib.TestSupport
import tv.zenvotor.smartclientandroid.lib.TestSupport.playUntil
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.outstream.SxAdView
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamState
import java.io.File
import java.net.InetSocketAddress
import java.net.URI

/**
 * Starts the app the way a device does, with its ad tag (the `ad_tag` setting) served on this
 * machine, and plays the ad to its end. Run with `-Drobolectric.logging=stdout` to see the trace.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun showsTheAdViewPlayingTheLocalAd() {
        // The server binds to the tag's own host and port, so the resource has to name an address
        // this machine can bind to.
        val adTag = URI(RuntimeEnvironment.getApplication().getString(R.string.ad_tag))
        // A backlog of 0 leaves the queue length to the system default.
        val server = HttpServer.create(InetSocketAddress(adTag.host, adTag.port), 0).apply {
            // Every request under the tag's path gets the same file as its answer, whatever its
            // query.
            createContext(adTag.path) { exchange ->
                val body = File(URI(TestSupport.vast())).readBytes()
                exchange.sendResponseHeaders(200, body.size.toLong())
                // Closing the body completes the exchange, and the length sent above equals the
                // number of bytes written.
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        // The finally block stops the server even when an assertion fails, which keeps the port
        // free.
        try {
            TestSupport.addDecoders()
            // setup() drives the activity through create, start and resume, so the view's init has
            // already queued the ad request.
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val adView = controller.get().findViewById<SxAdView>(R.id.ad_view)!!
            val events = mutableListOf<SxAdInfoEventType?>()
            // Items can be null because an info may have no header or no type.
            adView.eventProvider.addAdInfoListener { _, info -> events += info.header?.type }
            adView.playUntil(OutstreamState.AD_SLOT_COMPLETED, 20_000)
            println("Events reported by the ad core: $events")
            // If fewer than two events arrived, the index is out of range and the test ends with
            // an exception rather than an assertion failure.
            assertEquals(SxAdInfoEventType.ON_AD_FINISHED, events[events.size - 2])
        } finally {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            server.stop(0)
        }
    }
}
