/*
 * Immutable snapshot of clips screen state. Both factories request loading with no clips and no
 * selected filter, and the refresh one also asks the screen to clear its list.
 */
package com.zaltenia.twitchclips.clips

import com.zaltenia.twitchclips.ClipUiModel

data class ClipsUiModel(
    val clips: List<ClipUiModel> = emptyList(),
    val selectedFilter: String = "",
    val shouldRefresh: Boolean = false,
    val shouldShowLoading: Boolean = false
) {
    companion object {
        fun ofLoadingViewModel() =
            ClipsUiModel(shouldShowLoading = true)

        fun ofRefreshViewModel() =
            ClipsUiModel(shouldRefresh = true, shouldShowLoading = true)
    }
}
