/*
 * Only narrows the tab list to PagerItemConvidados; count, titles and pages all come from
 * ViewPagerAdapter.
 */
package br.com.zalridex.meuniver15.adapter;

import androidx.fragment.app.FragmentManager;

import br.com.zalridex.meuniver15.sliding_tabs.PagerItemConvidados;

import java.util.List;

public class ViewPagerAdapterConvidados extends ViewPagerAdapter {

    public ViewPagerAdapterConvidados(FragmentManager fm, List<PagerItemConvidados> tabs) {
        super(fm, tabs);
    }
}
