/*
 * Declares clip access as an ongoing per-period list stream, a call that requests more clips, and
 * a one-shot fetch.
 */
package com.zaltenia.twitchapi

import com.zaltenia.twitchapi.data.Clip

import io.reactivex.Observable
import io.reactivex.Single

interface TwitchAPI {

    fun clipsChanges(period: Twitch.Period): Observable<List<Clip>>

    fun requestNextClips(period: Twitch.Period)

    fun storiesOnce(): Single<List<Clip>>

}
