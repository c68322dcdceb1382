/*
 * Only narrows the tab list to PagerItemGastos; count, titles and pages come from
 * ViewPagerAdapter.
 */
package br.com.zalridex.meuniver15.adapter;

import androidx.fragment.app.FragmentManager;

import br.com.zalridex.meuniver15.sliding_tabs.PagerItemGastos;

import java.util.List;

public class ViewPagerAdapterGastos extends ViewPagerAdapter {

    public ViewPagerAdapterGastos(FragmentManager fm, List<PagerItemGastos> tabs) {
        super(fm, tabs);
    }
}
