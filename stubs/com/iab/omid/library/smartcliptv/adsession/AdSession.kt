// Stand-in for the OMID SDK (no registry serves it): an ad session that keeps its state, ad view,
// friendly obstructions and the events it accepted, logs each event under the tag "OMID", and
// refuses what a session refuses.
package com.iab.omid.library.smartcliptv.adsession

import android.util.Log
import android.view.View
import com.iab.omid.library.smartcliptv.Omid

class AdSession private constructor(
    val configuration: AdSessionConfiguration,
    val context: AdSessionContext
) {

    enum class State { CREATED, STARTED, FINISHED }

    var state = State.CREATED
        private set

    var adView: View? = null
        private set

    private val obstructions = mutableListOf<Pair<View, FriendlyObstructionPurpose>>()
    val friendlyObstructions: List<Pair<View, FriendlyObstructionPurpose>>
        get() = obstructions.toList()

    private val accepted = mutableListOf<String>()
    val events: List<String>
        get() = accepted.toList()

    fun registerAdView(view: View) {
        check(state != State.FINISHED) { "ad view registered after finish" }
        adView = view
    }

    fun addFriendlyObstruction(view: View, purpose: FriendlyObstructionPurpose, detailedReason: String?) {
        check(state != State.FINISHED) { "friendly obstruction added after finish" }
        obstructions += view to purpose
    }

    fun start() {
        check(state == State.CREATED) { "session already $state" }
        state = State.STARTED
        Log.i(TAG, "session started")
    }

    fun finish() {
        if (state == State.FINISHED) return
        state = State.FINISHED
        Log.i(TAG, "session finished")
    }

    /** Accepts [event] only while the session is started. */
    internal fun record(event: String) {
        // Events are only logged and listed here, whereas the OMID SDK hands them to the session's
        // verification scripts.
        check(state == State.STARTED) { "$event refused: session is $state" }
        accepted += event
        Log.i(TAG, event)
    }

    companion object {
        private const val TAG = "OMID"
        /**
         * Every created session is kept in this list for inspection; the OMID SDK keeps no such
         * public list.
         */
        private val created = mutableListOf<AdSession>()

        /** Every session created so far, oldest first. */
        val sessions: List<AdSession>
            get() = created.toList()

        fun createAdSession(configuration: AdSessionConfiguration?, context: AdSessionContext?): AdSession? {
            check(Omid.isActive()) { "OMID is not active" }
            requireNotNull(configuration) { "configuration is null" }
            requireNotNull(context) { "context is null" }
            return AdSession(configuration, context).also { created += it }
        }
    }
}

class AdEvents private constructor(private val session: AdSession) {

    private var loadedSent = false
    private var impressionSent = false

    fun loaded() {
        check(!loadedSent) { "loaded already sent" }
        session.record("loaded")
        loadedSent = true
    }

    fun impressionOccurred() {
        check(!impressionSent) { "impression already sent" }
        session.record("impressionOccurred")
        impressionSent = true
    }

    companion object {
        fun createAdEvents(adSession: AdSession?) =
            AdEvents(requireNotNull(adSession) { "ad session is null" })
    }
}
