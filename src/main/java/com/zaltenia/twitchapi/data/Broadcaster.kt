/*
 * Moshi-mapped broadcaster record whose @field:Json annotations bind snake_case keys such as
 * display_name to camelCase properties.
 */
package com.zaltenia.twitchapi.data

import com.squareup.moshi.Json

data class Broadcaster(
        val id: String,
        val name: String,
        @field:Json(name = "display_name") val displayName: String,
        @field:Json(name = "channel_url") val channelUrl: String,
        val logo: String)
