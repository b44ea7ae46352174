/**
 * Stand-in for the clips API server (GET kraken/clips/top) on 127.0.0.1. It serves the clips of a
 * tab-separated data file, one clip a line: slug, title, broadcaster, game, views, duration in
 * seconds and age in hours. The cursor is the offset of the next page; an empty or missing one is
 * the start.
 */
package com.zaltenia.stubs

import com.squareup.moshi.Moshi
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress

class ClipsServer(dataFile: File) : Dispatcher() {

    private val periodHours = mapOf("day" to 24, "week" to 168, "month" to 720, "all" to Int.MAX_VALUE)
    private val clips = dataFile.readLines().filter { it.isNotBlank() }.map { it.split('\t') }
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    val server = MockWebServer()

    init {
        server.setDispatcher(this)
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    val url: String get() = server.url("/").toString()

    /**
     * Unlike Twitch's Kraken clips/top endpoint, this stub reads only period, limit, cursor and
     * the Client-ID header. It ignores the channel, game, language and trending filters that the
     * real endpoint accepts.
     */
    override fun dispatch(request: RecordedRequest): MockResponse {
        val query = request.requestUrl
        val hours = periodHours[query.queryParameter("period")]
        if (query.encodedPath() != "/kraken/clips/top") return error(404, "Not Found")
        if (request.getHeader("Client-ID").isNullOrEmpty() || hours == null) return error(400, "Bad Request")
        val limit = minOf(query.queryParameter("limit")?.toInt() ?: 10, 100)
        val cursor = query.queryParameter("cursor").orEmpty()
        val start = if (cursor.isEmpty()) 0 else cursor.toIntOrNull() ?: return error(400, "Bad Request")
        val kept = clips.filter { it[6].toInt() <= hours }.sortedByDescending { it[4].toLong() }
        val next = if (start + limit < kept.size) "${start + limit}" else ""
        val page = kept.drop(start).take(limit).map { clip(it, url) }
        return MockResponse().setBody(json.toJson(mapOf("clips" to page, "_cursor" to next)))
    }

    private fun error(status: Int, message: String) =
        MockResponse().setResponseCode(status).setBody(json.toJson(mapOf("status" to status, "error" to message)))

    private fun clip(line: List<String>, base: String): Map<String, Any> {
        val (slug, title, broadcaster, game) = line
        val name = broadcaster.lowercase().replace(" ", "")
        return mapOf(
            "tracking_id" to clips.indexOf(line) + 1,
            "url" to "${base}clip/$slug",
            "embed_url" to "${base}embed?clip=$slug",
            "broadcaster" to mapOf(
                "id" to "${name.hashCode()}",
                "name" to name,
                "display_name" to broadcaster,
                "channel_url" to "${base}channel/$name",
                "logo" to "${base}logo/$name.png"
            ),
            "views" to line[4].toLong(),
            "thumbnails" to listOf("medium", "tiny", "small").associateWith { "${base}thumb/$slug-$it.jpg" },
            "title" to title,
            "game" to game,
            "duration" to line[5].toDouble()
        )
    }
}
