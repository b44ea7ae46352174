/*
 * Implements TwitchAPI by forwarding every call to the repository and turning each Period into its
 * name string, so WEEK becomes "WEEK".
 */
package com.zaltenia.twitchapi

import com.zaltenia.twitchapi.data.Clip
import com.zaltenia.twitchapi.repository.ClipsRepository

import io.reactivex.Observable
import io.reactivex.Single

class Twitch(private val clipsRepository: ClipsRepository) : TwitchAPI {

    enum class Period { DAY, WEEK, MONTH, ALL }

    override fun clipsChanges(period: Period): Observable<List<Clip>> = clipsRepository.getClips(period.name)

    override fun requestNextClips(period: Period) = clipsRepository.requestNextClips(period.name)

    /**
     * Always uses DAY and passes 10 to the getClips overload that returns a Single.
     */
    override fun storiesOnce(): Single<List<Clip>> = clipsRepository.getClips(Period.DAY.name, 10)

}
