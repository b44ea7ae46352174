/*
 * Shows a list of clips that asks for more as the user nears its end, with four time-period filter
 * buttons and banner ad callbacks that only log. onCreate builds the network, repository and
 * Twitch chain, plus the click subject and subscription container, and these outlive the view.
 * onViewCreated creates a fresh adapter and view model and then calls bindViewModel. That method
 * connects UI models to the loading view, list and filter highlight, and connects clicks and
 * scrolling to view model calls. onDestroyView clears every subscription so that a recreated view
 * binds fresh ones.
 */
package com.zaltenia.twitchclips.clips

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.jakewharton.rxbinding3.view.changeEvents
import com.jakewharton.rxbinding3.view.clicks
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import com.zaltenia.twitchapi.Twitch
import com.zaltenia.twitchapi.network.ClipsService
import com.zaltenia.twitchapi.repository.ClipsRepository
import com.zaltenia.twitchclips.ClipMapper
import com.zaltenia.twitchclips.ClipUiModel
import com.zaltenia.twitchclips.R
import com.zaltenia.twitchclips.clips.utils.VerticalSpaceItemDecoration
import com.zaltenia.twitchclips.utils.ViewsNumberFormatter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_clips.*
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

class ClipsFragment : Fragment(), MoPubView.BannerAdListener {

    /**
     * Distance, in items, between the total count and the last visible position at or below which
     * isBottomReached reports true.
     */
    private val visibleThreshold = 2

    private lateinit var clipsViewModel: ClipsViewModel

    private lateinit var twitch: Twitch

    private lateinit var viewsNumberFormatter: ViewsNumberFormatter

    private lateinit var subscriptions: CompositeDisposable

    /**
     * Tied to the view: created in onViewCreated and nulled in onDestroyView, so the !! uses in
     * bindViewModel assume an active view.
     */
    private var clipsAdapter: ClipsAdapter? = null

    /**
     * Lives from onCreate to onDestroy and is handed to every adapter; bindViewModel treats each
     * emitted string as a clip URL.
     */
    private var clickEvents: PublishSubject<String>? = null

    private fun bindViewModel() {
        // A refresh model scrolls to the top and empties the adapter but leaves loading visible.
        // Any other model hides loading and passes its clips to the adapter. The filter highlight
        // is reapplied on every model.
        subscriptions.add(
            clipsViewModel.getUIModel()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { viewModel ->
                    if (viewModel.shouldShowLoading) {
                        showLoading()
                    }

                    if (viewModel.shouldRefresh) {
                        clips_list.scrollToPosition(0)
                        clipsAdapter!!.clear()
                    } else {
                        hideLoading()
                        clipsAdapter!!.show(viewModel.clips)
                    }

                    setSelectedFilterBackground(viewModel.selectedFilter)
                }
        )

        // Each clip URL runs clipClicked in turn; context!! requires the fragment to still be
        // attached.
        subscriptions.add(clickEvents!!
            .flatMapCompletable { clipUrl ->
                clipsViewModel.clipClicked(clipUrl, context!!)
            }
            .subscribe()
        )

        listenToFilterClicks()

        // Every list change is turned into a bottom-reached flag. distinctUntilChanged and the
        // filter let only false-to-true transitions through, and the debounce waits 250 ms of
        // quiet before calling reachedBottom. Once items are appended, the flag drops back to
        // false, which re-arms the trigger.
        subscriptions.add(
            clips_list.changeEvents()
                .map {
                    isBottomReached()
                }
                .distinctUntilChanged()
                .doOnNext {
                    Log.d(this::class.java.name, "Bottom reached: $it")
                }
                .filter {
                    it
                }
                .debounce(250, TimeUnit.MILLISECONDS)
                .flatMapCompletable {
                    clipsViewModel.reachedBottom()
                }
                .subscribe()
        )
    }

    private fun hideLoading() {
        loading_view.visibility = View.GONE
        clips_list.visibility = View.VISIBLE
    }

    private fun isBottomReached(): Boolean {
        val layoutManager = clips_list.layoutManager as LinearLayoutManager
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        // With 20 items and last visible position 18, 20 - 18 = 2 <= 2 gives true; at position 17
        // the gap is 3, giving false. An empty list reports position -1, so 0 - (-1) = 1 also
        // gives true.
        return totalItemCount - lastVisibleItem <= visibleThreshold
    }

    /**
     * Each button maps to one ClipsFilterType; the work happens in doOnNext, so the subscribe
     * calls need no handlers.
     */
    private fun listenToFilterClicks() {
        subscriptions.add(
            filters_day.clicks()
                .doOnNext {
                    clipsViewModel.filter(ClipsFilterType.DAY_CLIPS)
                }
                .subscribe()
        )

        subscriptions.add(
            filters_week.clicks()
                .doOnNext {
                    clipsViewModel.filter(ClipsFilterType.WEEK_CLIPS)
                }
                .subscribe()
        )

        subscriptions.add(
            filters_month.clicks()
                .doOnNext {
                    clipsViewModel.filter(ClipsFilterType.MONTH_CLIPS)
                }
                .subscribe()
        )

        subscriptions.add(
            filters_all.clicks()
                .doOnNext {
                    clipsViewModel.filter(ClipsFilterType.ALLTIME_CLIPS)
                }
                .subscribe()
        )
    }

    /**
     * All four buttons are reset first, so only one is highlighted. A value that matches no enum
     * name, such as the empty default filter, leaves all of them transparent.
     */
    private fun setSelectedFilterBackground(selectedFilter: String) {
        filters_day.setBackgroundColor(Color.TRANSPARENT)
        filters_week.setBackgroundColor(Color.TRANSPARENT)
        filters_month.setBackgroundColor(Color.TRANSPARENT)
        filters_all.setBackgroundColor(Color.TRANSPARENT)

        when {
            selectedFilter == ClipsFilterType.DAY_CLIPS.name -> {
                filters_day.setBackgroundColor(Color.LTGRAY)
            }
            selectedFilter == ClipsFilterType.WEEK_CLIPS.name -> {
                filters_week.setBackgroundColor(Color.LTGRAY)
            }
            selectedFilter == ClipsFilterType.MONTH_CLIPS.name -> {
                filters_month.setBackgroundColor(Color.LTGRAY)
            }
            selectedFilter == ClipsFilterType.ALLTIME_CLIPS.name -> {
                filters_all.setBackgroundColor(Color.LTGRAY)
            }
        }
    }

    private fun showLoading() {
        clips_list.visibility = View.GONE
        loading_view.visibility = View.VISIBLE
    }

    private fun unbindViewModel() {
        // clear disposes the subscriptions but keeps the container usable, so the next
        // onViewCreated can add to it again.
        subscriptions.clear()
    }

    override fun onBannerClicked(banner: MoPubView?) {
        Log.d(this::class.java.name, "banner clicked")
    }

    override fun onBannerCollapsed(banner: MoPubView?) {
        Log.d(this::class.java.name, "banner collapsed")
    }

    override fun onBannerExpanded(banner: MoPubView?) {
        Log.d(this::class.java.name, "banner expanded")
    }

    override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
        Log.d(this::class.java.name, "banner failed ${errorCode?.name.orEmpty()}")
    }

    override fun onBannerLoaded(banner: MoPubView?) {
        Log.d(this::class.java.name, "banner loaded")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The base URL can be overridden through the twitch.api.url system property.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("twitch.api.url", "https://api.twitch.tv/"))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create())
            .build()

        val service = retrofit.create(ClipsService.Kraken::class.java)

        // Schedulers.io is passed in as the scheduler for the service.
        val apiWrapper = ClipsService(service, "YOUR_TWITCH_CLIENT_ID", Schedulers.io())

        val clipsRepository = ClipsRepository(apiWrapper)

        twitch = Twitch(clipsRepository)

        viewsNumberFormatter = ViewsNumberFormatter()

        // Created here rather than with the view, so the same subject and container serve every
        // view the fragment creates.
        clickEvents = PublishSubject.create<String>()

        subscriptions = CompositeDisposable()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_clips, container, false)
    }

    override fun onDestroy() {
        clickEvents = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Detaches the adapter so the list no longer holds it once the view is gone.
        clips_list.adapter = null
        clipsAdapter = null
        unbindViewModel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter starts empty and is filled through show as UI models arrive.
        val clips: MutableList<ClipUiModel> = mutableListOf()
        clipsAdapter = ClipsAdapter(
            clips, clickEvents, this, viewsNumberFormatter
        )

        clips_list.adapter = clipsAdapter
        clips_list.layoutManager = LinearLayoutManager(context)
        clips_list.addItemDecoration(VerticalSpaceItemDecoration(16))

        val mapper = ClipMapper()
        // A new view model is built each time the view is created, so no state carries over from
        // an earlier view.
        clipsViewModel = ClipsViewModel(twitch, mapper)

        bindViewModel()
    }

    companion object {

        fun newInstance(): ClipsFragment {
            return ClipsFragment()
        }
    }
}
