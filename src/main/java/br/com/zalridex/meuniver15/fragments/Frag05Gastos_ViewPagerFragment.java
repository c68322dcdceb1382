/*
 * Shows expenses in five swipeable tabs: summary, to pay, paid, overdue and all.
 * ViewPagerAdapterGastos builds the pages from the tab list filled in onCreate, and onViewCreated
 * attaches it and links the tab strip. The pager and strip are kept in fields rather than locals.
 */
package br.com.zalridex.meuniver15.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.zalridex.meuniver15.R;
import br.com.zalridex.meuniver15.adapter.ViewPagerAdapterGastos;
import br.com.zalridex.meuniver15.extras.SalvaConstantes;
import br.com.zalridex.meuniver15.sliding_tabs.PagerItemGastos;
import br.com.zalridex.meuniver15.sliding_tabs.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class Frag05Gastos_ViewPagerFragment extends Fragment {
    // Instance variables
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * Positions 0 to 4 follow insertion order, and the adapter gets this list unchanged.
     */
    private List<PagerItemGastos> mTabs = new ArrayList<>();

    public Frag05Gastos_ViewPagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabs.add(new PagerItemGastos(0, "RESUMO"));
        mTabs.add(new PagerItemGastos(1, "A PAGAR"));
        // The spaces around " PAGO " are part of the tab title text.
        mTabs.add(new PagerItemGastos(2, " PAGO "));
        mTabs.add(new PagerItemGastos(3, "VENCIDO"));
        mTabs.add(new PagerItemGastos(4, "TODOS"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viewpager_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        mViewPager = view.findViewById(R.id.mPager);
        // The child fragment manager ties the five page fragments to this fragment's lifecycle.
        ViewPagerAdapterGastos adapter = new ViewPagerAdapterGastos(getChildFragmentManager(), mTabs);
        mViewPager.setAdapter(adapter);

        // liga as abas ao ViewPager
        mSlidingTabLayout = view.findViewById(R.id.mTabs);

        // cor da action bar
        mSlidingTabLayout.setBackgroundColor(SalvaConstantes.COR_ACTION_BAR);
        // Unlike the two-tab screens, the tabs here are not spread evenly; a horizontal fading
        // edge is enabled on the strip.
        mSlidingTabLayout.setSelectedIndicatorColors(Color.WHITE);
        mSlidingTabLayout.setHorizontalFadingEdgeEnabled(true);
        // Called last, once the adapter is attached, so all five tabs can be created from it.
        mSlidingTabLayout.setViewPager(mViewPager);
    }
}
