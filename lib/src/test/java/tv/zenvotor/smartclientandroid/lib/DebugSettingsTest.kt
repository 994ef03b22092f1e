/*
 * Checks that DebugSettings.initialize keeps one instance in IDebugSettings.debugSettings and
 * clears its properties on each call. Every mutable property is set by reflection to a non-default
 * value, and then initialize runs again.
 */
package tv.zenvotor.smartclientandroid.lib

import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.zenvotor.smartclientandroid.lib.dto.*
import tv.zenvotor.smartclientandroid.lib.utils.*
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.memberProperties

@RunWith(RobolectricTestRunner::class)
class DebugSettingsTest {
    /**
     * Clears the shared instance so tests don't see each other's settings.
     */
    @After
    fun tearDown() { IDebugSettings.debugSettings = null }

    @Test
    fun initializeKeepsOneInstanceAndClearsEveryProperty() {
        val settings = DebugSettings.initialize()
        assertSame(settings, IDebugSettings.debugSettings)
        @Suppress("UNCHECKED_CAST")
        val props = IDebugSettings::class.memberProperties.filterIsInstance<KMutableProperty1<IDebugSettings, Any?>>()
        // Pins the property count, so a new setting forces this value table to be reviewed.
        assertEquals(29, props.size)
        props.forEach {
            it.set(settings, when (val c = it.returnType.classifier as KClass<*>) {
                String::class -> "x"
                Int::class -> 1
                Boolean::class -> true
                List::class -> listOf("x")
                SAdSlot::class -> SxSequencerAdSlot("x")
                else -> c.java.enumConstants?.first() ?: c.createInstance()
            })
        }
        assertSame(settings, DebugSettings.initialize())
        // Nullable properties must read null and all the others false.
        props.forEach { assertEquals(it.name, if (it.returnType.isMarkedNullable) null else false, it.get(settings)) }
    }
}
