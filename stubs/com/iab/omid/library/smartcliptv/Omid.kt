// Stand-in for the OMID SDK (no registry serves it): remembers whether measurement was activated.
package com.iab.omid.library.smartcliptv

import android.content.Context

object Omid {

    private var active = false

    fun activate(context: Context) {
        active = true
    }

    fun isActive(): Boolean = active
}
