package tv.zenvotor.smartclientandroid.lib.instream

/**
 * The app's own player on the deprecated instream path, where the app passes the surface and
 * overlay itself.
 */
interface SxInstreamPlayerDelegate
