/*
 * Binds one clip's title, broadcaster and view count into an item_clip row. A tap sends the clip's
 * URL into the PublishSubject that the adapter shares with every row. The abstract base lets the
 * adapter treat banner and clip holders as one type.
 */
package com.zaltenia.twitchclips.clips

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaltenia.twitchclips.ClipUiModel
import com.zaltenia.twitchclips.R
import com.zaltenia.twitchclips.utils.ViewsNumberFormatter
import io.reactivex.subjects.PublishSubject

abstract class ClipItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun setData(clip: ClipUiModel)
}

class ClipViewHolder(
    itemView: View,
    private val clickEvents: PublishSubject<String>?,
    private val viewsNumberFormatter: ViewsNumberFormatter
) : ClipItemViewHolder(itemView) {

    override fun setData(clip: ClipUiModel) {
        itemView.findViewById<TextView>(R.id.clip_title).text = clip.title
        itemView.findViewById<TextView>(R.id.clip_broadcaster).text = clip.broadcaster
        // Counts under 1000 show as plain numbers, such as 120 or 42. From 1000 up the formatter
        // shortens them, so 1234567 becomes 1.2M.
        itemView.findViewById<TextView>(R.id.clip_views).text =
            if (clip.views < 1000) clip.views.toString() else viewsNumberFormatter.format(clip.views.toDouble(), 0)
        // The listener is set again on each bind, so a recycled row sends the URL of the clip it
        // now shows. With null clickEvents a tap does nothing.
        itemView.setOnClickListener { clickEvents?.onNext(clip.url) }
    }
}
