package tv.zenvotor.smartclientandroid.lib.di

import org.koin.core.Koin
import org.koin.core.KoinComponent

/**
 * A [KoinComponent] that resolves from its own Koin, not from the global one, so that each ad
 * view has its own definitions: implementations override [getKoin].
 */
interface IKoinDi : KoinComponent {
    /**
     * The Koin this component resolves from.
     */
    val IKoinDi.koin: Koin
        get() = getKoin()
}
