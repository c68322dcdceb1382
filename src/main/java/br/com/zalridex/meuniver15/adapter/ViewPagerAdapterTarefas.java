/*
 * Only narrows the tab list to PagerItemTarefas; count, titles and pages all come from
 * ViewPagerAdapter.
 */
package br.com.zalridex.meuniver15.adapter;

import androidx.fragment.app.FragmentManager;

import br.com.zalridex.meuniver15.sliding_tabs.PagerItemTarefas;

import java.util.List;

public class ViewPagerAdapterTarefas extends ViewPagerAdapter {

    public ViewPagerAdapterTarefas(FragmentManager fm, List<PagerItemTarefas> tabs) {
        super(fm, tabs);
    }
}
