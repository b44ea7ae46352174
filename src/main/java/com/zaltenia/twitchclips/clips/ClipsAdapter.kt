/*
 * Feeds the clips RecyclerView. Position 0 is the banner row, and position n shows clips[n - 1].
 * Layout ids double as view types. show() and clear() change the constructor's list in place, so
 * any other holder of that list sees the change, and both calls redraw every row.
 */
package com.zaltenia.twitchclips.clips

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mopub.mobileads.MoPubView
import com.zaltenia.twitchclips.ClipUiModel
import com.zaltenia.twitchclips.R
import com.zaltenia.twitchclips.utils.ViewsNumberFormatter
import io.reactivex.subjects.PublishSubject

/**
 * The banner row comes first, then one row per clip.
 */
class ClipsAdapter(
    private val clips: MutableList<ClipUiModel>,
    private val clickEvents: PublishSubject<String>?,
    private val bannerListener: MoPubView.BannerAdListener,
    private val viewsNumberFormatter: ViewsNumberFormatter
) : RecyclerView.Adapter<ClipItemViewHolder>() {

    /**
     * The +1 is the banner row, so an empty list still has a count of 1 and the banner still
     * shows.
     */
    override fun getItemCount() = clips.size + 1

    /**
     * Using layout ids as view types lets onCreateViewHolder inflate viewType directly.
     */
    override fun getItemViewType(position: Int) = if (position == 0) R.layout.item_banner else R.layout.item_clip

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClipItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return if (viewType == R.layout.item_banner) {
            MopubBannerViewHolder(view, bannerListener)
        } else {
            ClipViewHolder(view, clickEvents, viewsNumberFormatter)
        }
    }

    override fun onBindViewHolder(holder: ClipItemViewHolder, position: Int) {
        // The banner holder is never given data. Position 3 binds clips[2].
        if (position > 0) {
            holder.setData(clips[position - 1])
        }
    }

    /**
     * The argument must not be this adapter's own list, because clear() would empty it before
     * addAll() copies it.
     */
    fun show(clips: List<ClipUiModel>) {
        this.clips.clear()
        this.clips.addAll(clips)
        notifyDataSetChanged()
    }

    fun clear() {
        clips.clear()
        notifyDataSetChanged()
    }
}
