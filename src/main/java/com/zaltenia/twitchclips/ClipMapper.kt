/*
 * Turns API clips into list rows, keeping title, broadcaster display name, views and embed URL, in
 * input order.
 */
package com.zaltenia.twitchclips

import com.zaltenia.twitchapi.data.Clip

class ClipMapper {

    fun map(clips: List<Clip>): List<ClipUiModel> =
        clips.map { ClipUiModel(it.title, it.broadcaster.displayName, it.views, it.embedUrl) }
}
