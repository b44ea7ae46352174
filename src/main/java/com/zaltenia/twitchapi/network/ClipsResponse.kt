package com.zaltenia.twitchapi.network

import com.zaltenia.twitchapi.data.Clip
import com.squareup.moshi.Json

/**
 * The cursor field is read from the JSON key _cursor.
 */
data class ClipsResponse(
    val clips: List<Clip>,
    @field:Json(name = "_cursor")
    val cursor: String
) {
    companion object {
        // Empty response returned when a request fails or yields no clips
        fun ofError() =
            ClipsResponse(emptyList(), "nope")
    }
}
