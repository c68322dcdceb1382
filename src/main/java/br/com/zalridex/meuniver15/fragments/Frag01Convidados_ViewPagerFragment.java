/*
 * Shows guests in two swipeable tabs, "A CONFIRMAR" and "CONFIRMADOS", in a ViewPager whose
 * adapter ViewPagerAdapterConvidados builds from the tab list. onCreate fills the list, and
 * onViewCreated attaches the adapter and links the tab strip to the pager.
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
import br.com.zalridex.meuniver15.adapter.ViewPagerAdapterConvidados;
import br.com.zalridex.meuniver15.extras.SalvaConstantes;
import br.com.zalridex.meuniver15.sliding_tabs.PagerItemConvidados;
import br.com.zalridex.meuniver15.sliding_tabs.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class Frag01Convidados_ViewPagerFragment extends Fragment {
    /**
     * Filled in onCreate and passed as-is to the adapter; the position numbers 0 and 1 match the
     * list order.
     */
    private List<PagerItemConvidados> mTabs = new ArrayList<>();

    public Frag01Convidados_ViewPagerFragment() {
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        mTabs.add(new PagerItemConvidados( 0, "A CONFIRMAR" ));
        mTabs.add(new PagerItemConvidados( 1, "CONFIRMADOS" ));

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate( R.layout.viewpager_fragment, container, false );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        ViewPager mPager = view.findViewById( R.id.mPager );
        // The child fragment manager keeps the page fragments nested inside this fragment's
        // lifecycle.
        ViewPagerAdapterConvidados adapter = new ViewPagerAdapterConvidados( getChildFragmentManager(), mTabs );
        mPager.setAdapter( adapter );
        SlidingTabLayout mSlidingTabLayout = view.findViewById( R.id.mTabs );
        // Tabs use the stored action-bar color, a white selection indicator and equal widths.
        mSlidingTabLayout.setBackgroundColor(SalvaConstantes.COR_ACTION_BAR);
        mSlidingTabLayout.setDistributeEvenly( true );
        mSlidingTabLayout.setSelectedIndicatorColors( Color.WHITE );
        // Linked only after the pager has its adapter, so the tabs can be built from it.
        mSlidingTabLayout.setViewPager( mPager );
    }
}
