/*
 * Shows one area of the league library. newInstance stores the sport type and the area id as
 * arguments. The view hosts CountryFragment in its container. The view model is then asked for
 * that area's countries and competitions, with no country chosen.
 */
package com.velvera.live.league.area

import android.os.Bundle
import android.view.View
import com.velvera.base.fragment.BaseFragment
import com.velvera.live.R
import com.velvera.live.league.area.country.CountryFragment

/** One area of the league library (type 1 football, 2 basketball): its countries, in CountryFragment. */
class AreaCompetitionFragment : BaseFragment<AreaCompetitionViewModel>() {

    companion object {
        fun newInstance(type: Int, areaId: String?): AreaCompetitionFragment {
            return AreaCompetitionFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                    putString("areaId", areaId)
                }
            }
        }
    }

    /**
     * getInt gives 0 when the key is missing, so this is null only when there are no arguments.
     */
    val type: Int? by lazy { arguments?.getInt("type") }

    val areaId: String? by lazy { arguments?.getString("areaId") }

    override fun getContentLayout(): Int = R.layout.fragment_container

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        // Added only when absent, so a restored child fragment is not covered by a second copy.
        if (childFragmentManager.findFragmentById(R.id.container) == null) {
            childFragmentManager.beginTransaction().replace(R.id.container, CountryFragment()).commitNow()
        }
        // Falls back to type 1 when there are no arguments; the null country id asks for the area
        // as a whole.
        viewModel.getAreaCompetition(type ?: 1, areaId, null)
    }
}
