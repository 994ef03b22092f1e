/*
 * Adds two extension properties: one upgrades protocol-relative or "http:" URLs to "https:", the
 * other stores a user agent in a View's tag.
 */
package tv.zenvotor.smartclientandroid.lib.video_player

import android.view.View

val String.withProtocol: String
    get() {

        return if (startsWith("//") || startsWith("http:")) {
            "https:" + removePrefix("http:")
        } else {
            this
        }
    }

var View.userAgent: String?
    get() = tag as? String
    set(value) {

        tag = value
    }
