/*
 * Hosts the clips screen by placing a ClipsFragment in the activity's content view.
 */
package com.zaltenia.twitchclips

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.zaltenia.twitchclips.clips.ClipsFragment

class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds only on a fresh start, because after recreation the fragment manager restores the
        // old fragment and a second add would stack two.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, ClipsFragment.newInstance())
                .commit()
        }
    }
}
