/*
 * Small shared helpers for strings, views and assets, and the user-agent constant.
 */
package tv.zenvotor.smartclientandroid.lib.utils

import android.content.Context
import android.view.View

object Constants {
    const val USER_AGENT = "SxAdPlayer/1.0 (Linux; Android)"
}

fun String.nullIfBlank(): String? = ifBlank { null }

fun View.toGone() {
    visibility = View.GONE
}

/**
 * Drops a value, for expression bodies that must return Unit.
 */
fun Any?.asUnit() = Unit

/**
 * Reads the whole asset as UTF-8 and closes it even when reading fails.
 */
fun Context.readAsset(name: String): String = assets.open(name).bufferedReader().use { it.readText() }
