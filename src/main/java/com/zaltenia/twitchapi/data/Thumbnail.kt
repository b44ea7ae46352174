/*
 * Holds a clip's three thumbnail strings, whose property names match their JSON keys, so no
 * annotations are needed.
 */
package com.zaltenia.twitchapi.data

data class Thumbnail(
        val medium: String,
        val tiny: String,
        val small: String)
