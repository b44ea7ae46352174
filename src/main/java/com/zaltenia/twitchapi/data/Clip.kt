/*
 * Moshi-mapped clip that nests a Broadcaster and a Thumbnail; id is read from the JSON key
 * tracking_id, and embedUrl from embed_url.
 */
package com.zaltenia.twitchapi.data

import com.squareup.moshi.Json

data class Clip(
        @field:Json(name = "tracking_id") val id: Int,
        val url: String,
        @field:Json(name = "embed_url") val embedUrl: String,
        val broadcaster: Broadcaster,
        val views: Long,
        val thumbnails: Thumbnail,
        val title: String,
        val game: String,
        val duration: Double)
