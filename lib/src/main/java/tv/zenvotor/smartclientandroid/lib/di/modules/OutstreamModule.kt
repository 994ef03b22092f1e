/*
 * Builds the Koin module for one ad view. Each single is created once, on first request, inside
 * that view's own Koin, so two ad views never share a player, a scope or a machine. Components
 * built with the state machine use it as their Koin component and resolve their peers from this
 * same module.
 */
package tv.zenvotor.smartclientandroid.lib.di.modules

import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.FragmentActivity
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import dev.ixbelio.utils.observable.IObservable2
import dev.ixbelio.utils.statemachine.MachineDsl
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot
import tv.zenvotor.smartclientandroid.lib.outstream.OutstreamPlayerWrapper
import tv.zenvotor.smartclientandroid.lib.outstream.TimeUpdateDispatcher
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamState
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamStateMachine
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.MediaVolumeController
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SmartCoreFacade
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SxAdOverlayContainer

/**
 * The definitions of one outstream ad, resolved through [machine]'s own Koin.
 */
internal fun outstreamModule(params: OutstreamParams, machine: OutstreamStateMachine): Module = module {
    single { params.config }
    single<View> { params.surface }
    single {
        // Walks the context chain through ContextWrapper.baseContext to the first
        // FragmentActivity; if the chain reaches a context that is not a ContextWrapper without
        // finding one, first() throws.
        generateSequence(params.playerView.context) { (it as? ContextWrapper)?.baseContext }
            .filterIsInstance<FragmentActivity>().first().supportFragmentManager
    }
    // One main-thread scope per ad, shared by the components that launch coroutines, such as the
    // position ticker.
    single { MainCoroutineScope() }
    // The generic machine that these components share starts in IDLE.
    single { MachineDsl(OutstreamState.IDLE) }
    single { SmartCoreFacade(machine) }
    single { OutstreamPlayerWrapper(params.playerView) }
    single { MediaVolumeController(machine) }
    single { SxAdOverlayContainer(machine, params.overlay, machine) }
    single { TimeUpdateDispatcher(machine) }
    // Koin keys definitions by class and qualifier, and the generic arguments are erased, so each
    // IObservable2 needs its own qualifier: a string name for the two Long values and the payload
    // type for the others.
    single<IObservable2<Any, Long>>(named("position")) { get<TimeUpdateDispatcher>().position }
    single<IObservable2<Any, Long>>(named("duration")) { get<TimeUpdateDispatcher>().duration }
    single<IObservable2<Any, SxAdInfo>>(named<SxAdInfo>()) { get<SmartCoreFacade>().adInfo }
    single<IObservable2<Any, SxPublicAd>>(named<SxPublicAd>()) { get<SmartCoreFacade>().publicAd }
    single<IObservable2<Any, SxPublicAdSlot>>(named<SxPublicAdSlot>()) { get<SmartCoreFacade>().publicAdSlot }
}
