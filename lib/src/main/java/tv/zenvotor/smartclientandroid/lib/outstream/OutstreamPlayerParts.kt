/*
 * Supplies the outstream ad view's playback helpers, each driven by a boolean switch built on
 * OnChanged2, so only a real change starts or stops work. The wrapper exposes the ExoPlayer's
 * playWhenReady. A Ticker polls the player to publish its position and duration into observables,
 * and ProgressBarController feeds those observables into the overlay's progress bar.
 * VisibilityObserver reports whether the view is on screen from pre-draw and window-focus
 * callbacks. The helpers resolve their peers through the ad's own Koin.
 */
package tv.zenvotor.smartclientandroid.lib.outstream

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ui.PlayerView
import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import dev.ixbelio.utils.delegates.OnChanged2
import dev.ixbelio.utils.observable.IObservable2
import dev.ixbelio.utils.observable.Observable2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.koin.core.get
import org.koin.core.qualifier.named
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.PastDurationProvider
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SxAdOverlayContainer
import tv.zenvotor.smartclientandroid.lib.video_player.ExoVideoSwitcher
import tv.zenvotor.smartclientandroid.lib.video_player.SxInstreamVideoPlayerWrapper

/**
 * The outstream ad's player: the ExoPlayer of the ad view's PlayerView, loaded through
 * [ExoVideoSwitcher].
 */
class OutstreamPlayerWrapper internal constructor(playerView: PlayerView) :
    ExoVideoSwitcher(SxInstreamVideoPlayerWrapper(playerView)) {

    /**
     * Reads and writes the player's own flag, so it always shows the player's current value.
     */
    var playWhenReady: Boolean
        get() = player.playWhenReady
        set(value) {
            player.playWhenReady = value
        }
}

/**
 * Runs [tick] on [scope] right away and then every [periodMs] while [active].
 */
internal class Ticker(
    private val scope: CoroutineScope,
    private val periodMs: Long,
    private val tick: () -> Unit
) {
    /**
     * The running loop, kept so that turning the ticker off, or on again, cancels it first.
     */
    private var job: Job? = null

    /**
     * Equal sets are ignored, so setting true while the loop runs keeps that loop rather than
     * starting a second one.
     */
    var active: Boolean by OnChanged2(false) { active ->
        job?.cancel()
        // A tick that throws is logged by launchEx and ends the loop.
        job = if (active) scope.launchEx {
            while (true) {
                // With periodMs = 100, as TimeUpdateDispatcher uses, that makes about ten ticks a
                // second; the delay follows each tick, so a slow tick lengthens the period.
                tick()
                delay(periodMs)
            }
        } else null
    }
}

/**
 * Publishes the player's position and duration (ms) to the "position" and "duration" observables
 * while active, and whenever the player's timeline changes, so a new media shows its reset.
 */
internal class TimeUpdateDispatcher(koinDi: IKoinDi) : IKoinDi by koinDi, Player.Listener {

    /**
     * Both start at 0, and Observable2 skips equal values, so observers hear only when the
     * position or the duration actually moves.
     */
    val position = Observable2<Any, Long>(0L)
    val duration = Observable2<Any, Long>(0L)
    /**
     * Ticks every 100 ms on the ad's main-thread scope.
     */
    private val ticker = Ticker(get<MainCoroutineScope>(), 100) { publish() }
    /**
     * Both reading and writing this property go to the ticker's switch.
     */
    var active: Boolean by ticker::active

    private fun publish() {
        // The player is looked up on every publish, so the current one is always read.
        val player = get<OutstreamPlayerWrapper>().player
        position.value = player.currentPosition
        duration.value = player.duration
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) = publish()
}

/**
 * Watches whether [view] is on screen while [observingRequested], checked before each frame is
 * drawn, and tells [onVisibilityChanged] when that changes, and at each change of window focus
 * (leaving for another app and coming back).
 */
internal class VisibilityObserver(
    private val view: View,
    private val onVisibilityChanged: (Boolean) -> Unit
) {
    /**
     * True only if the view is attached, the view and its ancestors are visible, and some part of
     * it lies inside the window, so a view scrolled fully out of sight gives false.
     */
    val isVisible: Boolean
        get() = view.isAttachedToWindow && view.isShown && view.getGlobalVisibleRect(Rect())

    /**
     * Seeded when observing starts, so no change is reported for the state at that moment.
     */
    private var lastVisible = false

    /**
     * Returns true so that the frame is still drawn, and reports only when visibility differs from
     * the last result.
     */
    private val onDraw = ViewTreeObserver.OnPreDrawListener { checkVisibility(false); true }
    /**
     * Reports even when visibility is unchanged, so the listener hears of every focus change.
     */
    private val onFocus = ViewTreeObserver.OnWindowFocusChangeListener { checkVisibility(true) }

    /**
     * The listeners are kept in fields so the same instances can be removed later, and equal sets
     * do nothing, so the listeners are never added twice.
     */
    var observingRequested: Boolean by OnChanged2(false) { observing ->
        val observer = view.viewTreeObserver
        if (observing) {
            lastVisible = isVisible
            observer.addOnPreDrawListener(onDraw)
            observer.addOnWindowFocusChangeListener(onFocus)
        } else {
            observer.removeOnPreDrawListener(onDraw)
            observer.removeOnWindowFocusChangeListener(onFocus)
        }
    }

    /**
     * With always false, results equal to the last one are dropped; with always true, the current
     * value is passed on regardless.
     */
    private fun checkVisibility(always: Boolean) {
        val visible = isVisible
        if (visible == lastVisible && !always) return
        lastVisible = visible
        onVisibilityChanged(visible)
    }
}

/**
 * Keeps the overlay's progress bar at the past durations of the slot plus the position in the
 * current media, while [progressUpdaterActive].
 */
internal class ProgressBarController(
    koinDi: IKoinDi,
    private val pastDurationProvider: PastDurationProvider
) : IKoinDi by koinDi {

    /**
     * The progress bar is resolved once, when this controller is constructed.
     */
    private val progressBar = get<SxAdOverlayContainer>().progressBar
    private val position: IObservable2<Any, Long> = get(named("position"))
    private val duration: IObservable2<Any, Long> = get(named("duration"))
    /**
     * Removes the two observers added while active, and does nothing otherwise.
     */
    private var unObserve: () -> Unit = {}

    /**
     * Any change first detaches whatever the previous activation attached, so turning off leaves
     * no observer behind.
     */
    var progressUpdaterActive: Boolean by OnChanged2(false) { active ->
        unObserve()
        unObserve = {}
        pastDurationProvider.observer = null
        if (active) {
            val unObservePosition = position.observe { update() }
            val unObserveDuration = duration.observe { update() }
            unObserve = { unObservePosition(); unObserveDuration() }
            // This also updates the bar when the slot's past duration changes, not only when the
            // current media's time does.
            pastDurationProvider.observer = { update() }
            // Draws the bar once right away instead of waiting for the next position change.
            update()
        }
    }

    private fun update() {
        val past = pastDurationProvider.pastDuration
        // Negative values count as 0. Example: a past duration of 30000, a duration of 15000 and a
        // position of 5000 give a max of 45000 and a progress of 35000.
        progressBar.max = (past + duration.value.coerceAtLeast(0)).toInt()
        progressBar.progress = (past + position.value.coerceAtLeast(0)).toInt()
    }
}
