/*
 * Shows a MoPub banner ad as a row in the clip list, wiring the listener and loading the ad when
 * the holder is built.
 */
package com.zaltenia.twitchclips.clips

import android.view.View

import com.mopub.mobileads.MoPubView
import com.zaltenia.twitchclips.ClipUiModel
import com.zaltenia.twitchclips.R

class MopubBannerViewHolder(itemView: View, listener: MoPubView.BannerAdListener) : ClipItemViewHolder(itemView) {
    override fun setData(clip: ClipUiModel) {

    }

    init {
        itemView.findViewById<MoPubView>(R.id.adview)
                .setBannerAdListener(listener)

        itemView.findViewById<MoPubView>(R.id.adview).adUnitId = "YOUR_MOPUB_AD_UNIT_ID"

        // The ad loads at construction, before any setData call.
        itemView.findViewById<MoPubView>(R.id.adview).loadAd()
    }
}
