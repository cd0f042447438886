/*
 * Hosts three ranking pages (hot, new and recommended) in a ViewPager tied to a TabLayout. A
 * double tap on the activity's rank tab scrolls whichever of them is currently visible back to its
 * top. The pages are built fresh with each view. The gesture listener is attached once the
 * activity exists, because the tab it listens to belongs to the activity's layout.
 */
package com.evnorix.box.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evnorix.box.R;
import com.evnorix.box.adapter.SectionsPagerAdapter;
import com.evnorix.box.utils.LogUtils;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class RankFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RankHotGameFragment hotGameFragment;
    private RankNewGameFragment newGameFragment;
    private RankRecGameFragment recGameFragment;
    /**
     * Page order here is tab order: hot, new, recommended.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.rank_tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank, container, false);
        initViews(view);
        hotGameFragment = new RankHotGameFragment();
        newGameFragment = new RankNewGameFragment();
        recGameFragment = new RankRecGameFragment();
        fragments.clear(); // a view made again starts from the three pages
        fragments.add(hotGameFragment);
        fragments.add(newGameFragment);
        fragments.add(recGameFragment);
        viewPager.setCurrentItem(0);
        // With three pages, a limit of two keeps every page alive whichever one is shown, so none
        // is torn down on a swipe.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager(), fragments));
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager makes one tab per adapter page, so tabs 0 to 2 exist for the three
        // pages added above.
        tabLayout.getTabAt(0).setText(R.string.hot_game_rank);
        tabLayout.getTabAt(1).setText(R.string.new_game_rank);
        tabLayout.getTabAt(2).setText(R.string.recommend_game_rank);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener reads the three page fields when a double tap happens, so it always acts on
        // the pages made by the latest onCreateView.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                LogUtils.log("RankFragment", "RANK++onDoubleTap");
                // Pages are checked in the order hot, new, recommended; only the first one whose
                // getUserVisibleHint() is true is scrolled.
                if (hotGameFragment.getUserVisibleHint()) {
                    LogUtils.log("RankFragment", "RANK++setPositionZero");
                    hotGameFragment.scrollToTop();
                } else if (newGameFragment.getUserVisibleHint()) {
                    newGameFragment.scrollToTop();
                } else if (recGameFragment.getUserVisibleHint()) {
                    recGameFragment.scrollToTop();
                }
                return super.onDoubleTap(e);
            }
        });
        // Each touch is fed to the detector and false is returned, so the tab view's own touch and
        // click handling still gets the event.
        getActivity().findViewById(R.id.id_tab_rank).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.log("RankFragment", "id_tab_rank++onTouch");
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }
}
