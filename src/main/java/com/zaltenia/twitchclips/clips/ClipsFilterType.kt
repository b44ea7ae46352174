/*
 * The time periods the clip list can be narrowed to, from one day to all time.
 */
package com.zaltenia.twitchclips.clips

enum class ClipsFilterType { DAY_CLIPS, WEEK_CLIPS, MONTH_CLIPS, ALLTIME_CLIPS }
