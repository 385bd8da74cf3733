/*
 * A fragment that rebuilds its list from the database each time it is created or shown again. It
 * reads the bound band's address from preferences, gets that band's saved day keys from DbDao, and
 * looks up each day's SportData through SportDetailDao. The title bar's left button toggles the
 * SlidingMenu of the hosting activity.
 */
package com.jalribex.shouhuan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.db.DbDao;
import com.jalribex.shouhuan.db.SportDetailDao;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

import java.util.ArrayList;

/**
 * Menu page 2 (track): every day saved for the bound band, newest first, with its steps,
 * distance and calories.
 */
public class HistoryActivity extends Fragment {
    private ArrayAdapter<String> adapter;
    /**
     * These are the preferences file name and the key under which the bound band's address is
     * stored; UserIconActivity uses the same file name.
     */
    private String spName = "jstyle_userinfo";
    private String DEVICE_MAC = "address";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, null);
        MyTitleView titleView = (MyTitleView) view.findViewById(R.id.myTitleView_history);
        titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {
            @Override
            public void leftOnclick() {
                SlidingMenu menu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
                menu.toggle();
            }
        });
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.listView_history)).setAdapter(adapter);
        showHistory();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Days synced since the page was last shown appear when it is shown again.
        if (!hidden) {
            showHistory();
        }
    }

    private void showHistory() {
        // Clearing first keeps the repeated calls from onHiddenChanged from adding the same days
        // twice.
        adapter.clear();
        String address = new SharePrefenceUtils(getActivity(), spName).getSpString(DEVICE_MAC);
        ArrayList<String> days = new DbDao(getActivity()).getSaveDate(address);
        SportDetailDao detailDao = new SportDetailDao(getActivity());
        // Walking from the end reverses the stored order; days {d1, d2, d3} become rows d3, d2,
        // d1.
        for (int i = days.size() - 1; i >= 0; i--) {
            SportData data = detailDao.findDetailData(address, days.get(i));
            // distance / 100 and calories as HomeActivity shows them
            adapter.add(getString(R.string.history_item, days.get(i), data.getSteps(),
                    data.getDistance() / 100f, data.getCalorie()));
        }
    }
}
