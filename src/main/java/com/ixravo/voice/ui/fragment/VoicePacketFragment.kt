/*
 * Top-level voice screen that requests the category list once in onCreate through the ViewModel
 * the activity shares. Each time voiceClassData emits, it builds a new ViewPager adapter with one
 * VoiceItemFragment per category. It then links the TabLayout to the pager and labels each tab
 * with its category name. A search view opens SearchActivity.
 */
package com.ixravo.voice.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.ixravo.voice.R
import com.ixravo.voice.model.VoiceClassViewModel
import com.ixravo.voice.ui.SearchActivity
import com.google.android.material.tabs.TabLayout

class VoicePacketFragment : Fragment(R.layout.fragment_voice_packet) {

    private val voiceClassViewModel: VoiceClassViewModel by lazy {
        ViewModelProvider(requireActivity()).get(VoiceClassViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        voiceClassViewModel.requestVoiceClass()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed with viewLifecycleOwner so the observer stops when the view is destroyed, not
        // when the fragment is.
        voiceClassViewModel.voiceClassData.observe(viewLifecycleOwner) {
            // With this behaviour only the visible page is resumed. Each page still runs its own
            // onCreate and its first-page request when the pager creates it.
            requireView().findViewById<ViewPager>(R.id.voiceViewPager).adapter =
                object : FragmentPagerAdapter(
                    childFragmentManager,
                    FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
                ) {
                    override fun getCount(): Int {
                        return it.size
                    }

                    override fun getItem(position: Int): Fragment {
                        return VoiceItemFragment.getInstance(it[position])
                    }

                }
            requireView().findViewById<TabLayout>(R.id.voiceTabLayout)
                .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.voiceViewPager))
            // setupWithViewPager makes one tab per adapter page, so tabCount equals the list size
            // and index stays in range. Titles are set here because the adapter does not override
            // getPageTitle.
            repeat(requireView().findViewById<TabLayout>(R.id.voiceTabLayout).tabCount){ index ->
                requireView().findViewById<TabLayout>(R.id.voiceTabLayout).getTabAt(index)?.text = it[index].name
            }
        }
        requireView().findViewById<TextView>(R.id.toSearch).setOnClickListener {
            startActivity(Intent(requireContext(),SearchActivity::class.java))
        }
    }
}
