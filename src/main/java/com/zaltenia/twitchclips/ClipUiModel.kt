/*
 * The data one clip row shows; url holds the clip's embed URL.
 */
package com.zaltenia.twitchclips

data class ClipUiModel(
    val title: String,
    val broadcaster: String,
    val views: Long,
    val url: String
)
