/*
 * Enumerations used by the ad configuration and the ad core's data: what happens when a slot ends,
 * how taps open the click-through, which variant of a slot plays, which player events are
 * reported, and the device and connection the ads are requested for.
 */
package tv.zenvotor.smartclientandroid.lib.dto

/**
 * What the player does when the ad slot is complete.
 */
enum class SxOnEndBehaviour { NOTHING, COLLAPSE, REPEAT_BUTTON }

/**
 * How a tap on the ad opens its click-through.
 */
enum class SxClickType { CLICKABLE_ON_FULL_AREA, CLICKABLE_WITH_CONFIRMATION_DIALOG, NOT_CLICKABLE }

enum class SxBreakPosition { OTHER, STAND_ALONE }

enum class SxPlacementType { UNDEFINED }

enum class SxPlayerCapabilities { MUTE }

enum class SxAdUseCase { INSTREAM, OUTSTREAM }

/**
 * The part of an ad slot that plays: the ad itself, or the non-commercial opener, bumper or closer.
 */
enum class SxVariant { COMMERCIAL, OPENER, BUMPER, CLOSER }

/**
 * Player events reported to the ad core.
 */
enum class SxEventType { PLAYER_PLAY, PLAYER_PAUSE, ENDED, TIME_UPDATE, ERROR }

enum class SxDeviceType { PHONE, TABLET, TV }

enum class SxConnectionType { WIFI, CELLULAR }
