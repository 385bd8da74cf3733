package com.jalribex.shouhuan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.SlidingMenu;

/**
 * Heart page of the menu (type 5): its title bar, whose left button toggles the menu.
 */
public class HeartFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heart, null);
        MyTitleView titleView = (MyTitleView) view.findViewById(R.id.myTitleView_heart);
        titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {
            @Override
            public void leftOnclick() {
                SlidingMenu menu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
                menu.toggle();
            }
        });
        return view;
    }
}
