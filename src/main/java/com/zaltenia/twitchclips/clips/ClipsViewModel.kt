/*
 * Builds a stream of ClipsUiModel values for a clip list view from Twitch clip data and a selected
 * time filter. Subscribing to getUIModel starts a chain that emits a loading model, then the first
 * day clips, then a refresh model and new clips each time the filter changes. The filter lives in
 * a BehaviorSubject, which is shared with reachedBottom so that paging asks for more clips for the
 * current period. clipClicked opens ClipActivity with the clip URL.
 */
package com.zaltenia.twitchclips.clips

import android.content.Context
import android.content.Intent

import com.zaltenia.twitchapi.Twitch
import com.zaltenia.twitchclips.ClipMapper
import com.zaltenia.twitchclips.clip.ClipActivity

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class ClipsViewModel(private val twitch: Twitch
                     , private val clipMapper: ClipMapper) {

    /**
     * Starts at DAY_CLIPS and replays its latest value, so the filter chain fires at once when it
     * subscribes; with the default, that means a refresh model and a second day load.
     */
    private var clipsFilter = BehaviorSubject.createDefault(ClipsFilterType.DAY_CLIPS)
    private var clipsUiModelSubject = PublishSubject.create<ClipsUiModel>()
    /**
     * Starts as an already disposed Disposable, so the first dispose at 37 does nothing.
     */
    private var clipsEvents: Disposable = Disposables.disposed()

    /**
     * Each filter value maps to the Twitch period of the same span, for example WEEK_CLIPS to
     * Period.WEEK.
     */
    private fun map(filter: ClipsFilterType): Twitch.Period {
        return when (filter) {
            ClipsFilterType.ALLTIME_CLIPS -> Twitch.Period.ALL
            ClipsFilterType.MONTH_CLIPS -> Twitch.Period.MONTH
            ClipsFilterType.WEEK_CLIPS -> Twitch.Period.WEEK
            ClipsFilterType.DAY_CLIPS -> Twitch.Period.DAY
        }
    }

    // Loads the daily clips first, then follows every filter change and pushes the resulting UI models.
    // The chain of an earlier call is disposed first, so one chain runs at a time.
    private fun subscribeToClipsEvents() {
        clipsEvents.dispose()
        clipsEvents = twitch.clipsChanges(map(ClipsFilterType.DAY_CLIPS))
                .doOnSubscribe {
                    clipsUiModelSubject.onNext(ClipsUiModel.ofLoadingViewModel())
                }
                .firstElement()
                .doOnSuccess { twitchClips ->
                    clipsUiModelSubject.onNext(ClipsUiModel(clipMapper.map(twitchClips), ClipsFilterType.DAY_CLIPS.name))
                }.flatMapObservable {
                    // Subscribed only after the first day result arrives.
                    clipsFilter
                            .doOnNext {
                                clipsUiModelSubject.onNext(ClipsUiModel.ofRefreshViewModel())
                            }
                            .switchMap { filterType ->
                                twitch.clipsChanges(map(filterType))
                                        .doOnNext {
                                            clipsUiModelSubject.onNext(ClipsUiModel(clipMapper.map(it), filterType.name))
                                        }
                            }
                }.subscribe()
    }

    /**
     * The activity starts as soon as this method is called, not when the returned Completable is
     * subscribed.
     */
    fun clipClicked(clipUrl: String, context: Context): Completable {
        val intent = Intent(context, ClipActivity::class.java)
        intent.putExtra("clip_url", clipUrl)
        context.startActivity(intent)
        return Completable.complete()
    }


    fun filter(filter: ClipsFilterType) {
        // The running chain picks this up through switchMap, and later reachedBottom calls page
        // for this period.
        clipsFilter.onNext(filter)
    }

    fun getUIModel(): Observable<ClipsUiModel> {
        // Every subscriber starts a new load chain, which replaces the last and ends on dispose.
        return clipsUiModelSubject.doOnSubscribe {
            subscribeToClipsEvents()
        }.doOnDispose {
            clipsEvents.dispose()
        }
    }

    fun reachedBottom(): Completable {
        // The BehaviorSubject always holds a value, so firstOrError reads the current filter;
        // requestNextClips runs only when the Completable is subscribed, and its result is
        // discarded.
        return clipsFilter
                .firstOrError()
                .map { filterType ->
                    twitch.requestNextClips(map(filterType))
                }
                .ignoreElement()
    }
}
