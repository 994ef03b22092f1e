/*
 * Starts the app on a single screen whose layout holds the outstream ad view, so inflating that
 * layout builds the ad.
 */
package dev.ixbelio.utils.android

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * The app's start: shows the outstream ad view of [R.layout.activity_main].
 */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
