/*
 * Builds a paging stream of clip lists. getClips(period) emits the first page, then every later
 * page that requestNextClips pushes into the subject. Each next-page request uses the cursor
 * stored from the page before it.
 */
package com.zaltenia.twitchapi.repository

import com.zaltenia.twitchapi.data.Clip
import com.zaltenia.twitchapi.network.ClipsService
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class ClipsRepository(
    private val clipService: ClipsService
) {
    private val clips = PublishSubject.create<List<Clip>>()
    /**
     * Set only when a response arrives, so requestNextClips must follow a getClips(period) that
     * has emitted, or reading it throws.
     */
    private lateinit var cursor: String

    fun getClips(period: String): Observable<List<Clip>> =
        clips.startWith(
            clipService.getClips(period)
                .doOnSuccess { cursor = it.cursor }
                .map { it.clips }
                .toObservable()
        )

    fun getClips(period: String, maxClipDuration: Int): Single<List<Clip>> =
        clipService.getClips(period, maxClipDuration).map { it.clips }

    fun requestNextClips(period: String) {
        clipService.getClips(period, cursor)
            .doOnSuccess {
                // A PublishSubject delivers only to current subscribers, so a page pushed before
                // anyone subscribes is lost.
                clips.onNext(it.clips)
                // The error response has no clips and no real cursor, so the stored one stays.
                if (it.clips.isNotEmpty()) cursor = it.cursor
            }
            .subscribe()
    }
}
