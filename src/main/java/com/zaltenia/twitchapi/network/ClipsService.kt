/*
 * Wraps a Retrofit interface for the top-clips endpoint so that each call yields one
 * ClipsResponse. Every public getClips lowercases the period and sends the API key. Failed or
 * empty results become the shared error response, so callers get an empty response rather than an
 * error signal. The duration variant asks for up to 100 clips and drops long ones. The cursor
 * variant fetches the page after an earlier response.
 */
package com.zaltenia.twitchapi.network

import io.reactivex.Scheduler
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query
import java.util.Locale
import kotlin.math.roundToInt

class ClipsService(
    private val service: Kraken,
    private val apiKey: String,
    private val ioScheduler: Scheduler
) {

    /**
     * Three overloads of one GET endpoint that differ only in the extra query they add: none,
     * limit, or cursor.
     */
    interface Kraken {
        @Headers("Accept: application/vnd.twitchtv.v5+json")
        @GET("kraken/clips/top")
        fun getClips(
            @Header("Client-ID") apiKey: String,
            @Query("period") period: String
        ): Single<Response<ClipsResponse>>

        @Headers("Accept: application/vnd.twitchtv.v5+json")
        @GET("kraken/clips/top")
        fun getClips(
            @Header("Client-ID") apiKey: String,
            @Query("period") period: String,
            @Query("limit") limit: Int?
        ): Single<Response<ClipsResponse>>

        @Headers("Accept: application/vnd.twitchtv.v5+json")
        @GET("kraken/clips/top")
        fun getClips(
            @Header("Client-ID") apiKey: String,
            @Query("period") period: String,
            @Query("cursor") cursor: String
        ): Single<Response<ClipsResponse>>
    }

    private fun filterByDuration(response: ClipsResponse, maxClipDuration: Int) =
        response.let {
            ClipsResponse(
                it.clips.filter {
                    // Rounds to the nearest whole number before a strict comparison: with a limit
                    // of 30, a 29.4 duration stays, while 29.6 rounds to 30 and is dropped.
                    it.duration.roundToInt() < maxClipDuration
                },
                it.cursor
            )
        }

    /**
     * A successful response with no clips is treated the same as a failure and becomes the empty
     * error response. A request that fails without a response, such as a network error, becomes it
     * too, through onErrorReturnItem below.
     */
    private fun map(response: Response<ClipsResponse>) =
        if (response.isSuccessful && response.body()!!.clips.isNotEmpty()) {
            response.body()!!
        } else {
            ClipsResponse.ofError()
        }

    fun getClips(period: String): Single<ClipsResponse> =
        service.getClips(apiKey, period.toLowerCase(Locale.ENGLISH))
            .map { map(it) }
            .onErrorReturnItem(ClipsResponse.ofError())
            .subscribeOn(ioScheduler)

    /**
     * The error response passes through the filter and stays empty. With no subscribeOn, the
     * request runs on whichever scheduler the caller subscribes from.
     */
    fun getClips(period: String, maxClipDuration: Int): Single<ClipsResponse> =
        service.getClips(apiKey, period.toLowerCase(Locale.ENGLISH), 100)
            .map { map(it) }
            .onErrorReturnItem(ClipsResponse.ofError())
            .map { filterByDuration(it, maxClipDuration) }

    fun getClips(period: String, cursor: String): Single<ClipsResponse> =
        service.getClips(apiKey, period.toLowerCase(Locale.ENGLISH), cursor)
            .map { map(it) }
            .onErrorReturnItem(ClipsResponse.ofError())
            .subscribeOn(ioScheduler)

}
