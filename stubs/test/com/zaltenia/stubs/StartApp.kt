/**
 * The start command's host: starts the clips API stand-in, points the app at it, builds the
 * launcher activity under Robolectric and prints what the screen shows.
 */
package com.zaltenia.stubs

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaltenia.twitchclips.MainActivity
import com.zaltenia.twitchclips.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        println(screen(launch(ClipsServer(File(System.getProperty("clips.data", "stubs/clips.tsv"))))))
    }
}

/**
 * Builds the launcher activity from the manifest against [server] and runs the main looper until
 * the day's clips, loaded twice by the view model, are on screen.
 */
fun launch(server: ClipsServer): MainActivity {
    System.setProperty("twitch.api.url", server.url)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idleUntil { server.server.requestCount >= 2 }
    idleUntil { activity.findViewById<View>(R.id.loading_view).visibility == View.GONE }
    return activity
}

fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/**
 * The highlighted tab, then a line for each clip row on screen: title | broadcaster | views.
 */
fun screen(activity: Activity): String {
    val tabs = listOf(R.id.filters_day, R.id.filters_week, R.id.filters_month, R.id.filters_all)
        .map { activity.findViewById<TextView>(it) }
        .filter { (it.background as? ColorDrawable)?.color == Color.LTGRAY }
    val list = activity.findViewById<RecyclerView>(R.id.clips_list)
    val rows = (0 until list.childCount).map { list.getChildAt(it) }
        .filter { it.findViewById<View>(R.id.clip_title) != null }
        .map { row ->
            listOf(R.id.clip_title, R.id.clip_broadcaster, R.id.clip_views)
                .joinToString(" | ") { row.findViewById<TextView>(it).text }
        }
    return (listOf("tab: " + tabs.joinToString { it.text }) + rows).joinToString("\n")
}
