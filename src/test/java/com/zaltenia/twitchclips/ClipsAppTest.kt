/*
 * Runs the clips app under Robolectric against a ClipsServer on 127.0.0.1. It checks both what the
 * screen shows and what the network layer returns. UI tests start MainActivity through launch(),
 * wait with idleUntil() while the main looper runs, and read rows through screen(). Lower-level
 * tests build ClipsService, ClipsRepository or ClipsViewModel directly on the same server. JUnit
 * creates a new instance for each test, so each test starts its own server.
 */
package com.zaltenia.twitchclips

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.appcoins.sdk.billing.helpers.WalletUtils
import com.mopub.mobileads.MoPubView
import com.zaltenia.stubs.ClipsServer
import com.zaltenia.stubs.idleUntil
import com.zaltenia.stubs.launch
import com.zaltenia.stubs.screen
import com.zaltenia.twitchapi.Twitch
import com.zaltenia.twitchapi.network.ClipsResponse
import com.zaltenia.twitchapi.network.ClipsService
import com.zaltenia.twitchapi.repository.ClipsRepository
import com.zaltenia.twitchclips.clip.ClipActivity
import com.zaltenia.twitchclips.clips.ClipsFilterType
import com.zaltenia.twitchclips.clips.ClipsFragment
import com.zaltenia.twitchclips.clips.ClipsUiModel
import com.zaltenia.twitchclips.clips.ClipsViewModel
import com.zaltenia.twitchclips.utils.ViewsNumberFormatter
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ClipsAppTest {

    // The servers stay up until the tests end, for the requests the app still makes after a test.
    private var server = ClipsServer(File("stubs/clips.tsv"))

    private fun list(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.clips_list)

    /**
     * Searches every message Robolectric captured from android.util.Log for the given text.
     */
    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

    /**
     * Builds the Kraken client on the stub's URL with Rx2 calls and Moshi parsing. It passes
     * Schedulers.trampoline(), which runs queued work on the calling thread.
     */
    private fun service(apiKey: String) = ClipsService(
        Retrofit.Builder()
            .baseUrl(server.url)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(ClipsService.Kraken::class.java),
        apiKey, Schedulers.trampoline()
    )

    /**
     * Every later request gets the result of response(), built fresh each time. Calling
     * server.server.setDispatcher(server) puts the stub back, because ClipsServer is itself the
     * Dispatcher.
     */
    private fun answer(response: () -> MockResponse) = server.server.setDispatcher(object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = response()
    })

    @Test
    fun startSetsWalletStartsPoaAndShowsClips() {
        val activity = launch(server)

        // The WalletUtils stub only keeps the context it is given, so the app must have handed it
        // the Application.
        assertSame(RuntimeEnvironment.getApplication(), WalletUtils.getContext())
        // This message is written by the InitialSetup stub's startPOA.
        assertTrue(logged("POA started"))
        // single() fails on zero or on two fragments.
        assertTrue(activity.supportFragmentManager.fragments.single() is ClipsFragment)
    }

    @Test
    fun dayRowsShowTitleBroadcasterAndFormattedViews() {
        // The test uses startsWith because more rows than these two may be on screen.
        assertTrue(screen(launch(server)).startsWith("tab: Day\nBig Play | Alpha One | 1.2M\nQuick Win | Beta Two | 250K"))
    }

    @Test
    fun periodTabShowsThatPeriodOnly() {
        val activity = launch(server)
        activity.findViewById<View>(R.id.filters_week).performClick()
        // Waits for a title that only the week period has. Checking at once would still see the
        // day rows.
        idleUntil { "Week Star" in screen(activity) }

        // Big Play follows Week Star because the stub keeps every clip no older than the period,
        // so a 24-hour clip also passes the 168-hour limit.
        assertTrue(screen(activity).startsWith("tab: Week\nWeek Star | India Ink | 2M\nBig Play"))
    }

    @Test
    fun bottomOfListShowsNextPage() {
        val activity = launch(server)
        // Position 0 is the banner, so position 10 is the tenth clip, the last one on the first
        // page of 10.
        list(activity).scrollToPosition(10)
        idleUntil { "Last Try" in screen(activity) }

        // This is an exact match because show() replaces the rows. Only the second page remains,
        // holding the day data's clips 11 and 12.
        assertEquals("tab: Day\nLast Try | Hotel Six | 120\nFinal Word | Gamma Ray | 42", screen(activity))
        // The first two requests are the ones launch() waits for. The third is the next page,
        // whose cursor is 0 plus the limit of 10.
        repeat(2) { server.server.takeRequest() }
        assertEquals("10", server.server.takeRequest().requestUrl.queryParameter("cursor"))
    }

    @Test
    fun tappedClipOpensItsPage() {
        val activity = launch(server)
        // Child 1 is the first clip row, since child 0 is the banner.
        list(activity).getChildAt(1).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity

        assertEquals(ClipActivity::class.java.name, intent.component!!.className)
        // The stub builds each embed URL from its base URL, then embed?clip=, then the slug.
        assertEquals(server.url + "embed?clip=big-play", intent.getStringExtra("clip_url"))
        // ClipActivity reads the extra with !!, so it needs this intent. Its WebView is the only
        // child of the content view.
        val page = Robolectric.buildActivity(ClipActivity::class.java, intent).setup().get()
        val webView = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(intent.getStringExtra("clip_url"), shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun bannerRowLoadsAdWithFragmentAsListener() {
        val activity = launch(server)
        // Adapter position 0 is always the banner, and its layout root is a MoPubView.
        val banner = list(activity).getChildAt(0) as MoPubView

        assertEquals("YOUR_MOPUB_AD_UNIT_ID", banner.adUnitId)
        assertSame(activity.supportFragmentManager.fragments[0], banner.bannerAdListener)
        // The MoPubView stub's loadAd() calls onBannerLoaded at once, so this message shows the
        // listener ran.
        assertTrue(logged("banner loaded"))
    }

    @Test
    fun storiesAreTodaysClipsUnderTenSeconds() {
        val stories = Twitch(ClipsRepository(service("key"))).storiesOnce().blockingGet()

        // The order follows the stub's most-viewed-first sort, for example Quick Win at 250K
        // before Final Word at 42.
        assertEquals(listOf("Quick Win", "Tiny Hop", "Final Word"), stories.map { it.title })
    }

    @Test
    fun errorAnswerShowsEmptyList() {
        // A 500 still lets launch() finish, and only the tab line may show.
        answer { MockResponse().setResponseCode(500) }
        val activity = launch(server)
        assertEquals("tab: Day", screen(activity))

        answer { MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) }
        activity.findViewById<View>(R.id.filters_week).performClick()
        // idleUntil is the assertion here: it throws "timed out" after 10 seconds if any rows
        // remain.
        idleUntil { screen(activity) == "tab: Week" }
    }

    @Test
    fun failedNextPageShowsEmptyListAndKeepsCursor() {
        val repository = ClipsRepository(service("key"))
        // test() records every page emitted from here on, and the first page of 10 comes at once.
        val pages = repository.getClips("day").test()
        answer { MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) }
        // The dropped connection must give an empty page.
        repository.requestNextClips("day")
        server.server.setDispatcher(server)
        // With the stub back in place, the cursor must still be 10, so this page holds the last 2
        // of the 12 day clips.
        repository.requestNextClips("day")

        assertEquals(listOf(10, 0, 2), pages.values().map { it.size })
    }

    @Test
    fun viewsAreShortenedPerMagnitude() {
        val formatter = ViewsNumberFormatter()

        // 1234 becomes 1.2K but 12345 becomes 12K, 1000 shows no .0, and 999999 stays 999K instead
        // of rounding up to the next unit.
        assertEquals(
            listOf("1K", "1.2K", "12K", "999K", "1.2M"),
            listOf(1000.0, 1234.0, 12345.0, 999999.0, 1234567.0).map { formatter.format(it, 0) }
        )
    }

    @Test
    fun failedOrEmptyAnswerBecomesErrorResponse() {
        // The stub answers 400 when Client-ID is empty or missing, and that answer must become
        // ofError().
        assertEquals(ClipsResponse.ofError(), service("").getClips("day").blockingGet())
        // service() reads server.url at call time, so the next call reaches a new server with no
        // clips. Its empty page must also become ofError().
        server = ClipsServer(File.createTempFile("clips", ".tsv"))
        assertEquals(ClipsResponse.ofError(), service("key").getClips("day").blockingGet())
    }

    @Test
    fun filterChangeRefreshesThenShowsThatPeriod() {
        val viewModel = ClipsViewModel(Twitch(ClipsRepository(service("key"))), ClipMapper())
        // A first subscription is made and dropped. The recorded one after it must still start
        // with the refresh model.
        viewModel.getUIModel().test().dispose()
        val models = viewModel.getUIModel().test()
        viewModel.filter(ClipsFilterType.MONTH_CLIPS)
        viewModel.reachedBottom().blockingAwait()

        assertEquals(ClipsUiModel.ofRefreshViewModel(), models.values()[0])
        assertEquals("Month Top", models.values()[1].clips[0].title)
        // Both the first month page and the page loaded by reachedBottom() carry the new filter.
        assertEquals(listOf("MONTH_CLIPS", "MONTH_CLIPS"), models.values().drop(1).map { it.selectedFilter })
    }
}
