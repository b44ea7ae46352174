package com.zaltenia.twitchapi.data

import com.squareup.moshi.Json

data class Broadcaster(
        val id: String,
        val name: String,
        @Json(name = "display_name") val displayName: String,
        @Json(name = "channel_url") val channelName: String,
        val logo: String)
