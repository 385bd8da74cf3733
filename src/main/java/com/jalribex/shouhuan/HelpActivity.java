/*
 * Feeds the question and answer string arrays to HelpAdapter and shows them in an expandable list.
 * Each group tap first tells the adapter which group to mark, then lets the list toggle that
 * group.
 */
package com.jalribex.shouhuan;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.adapter.HelpAdapter;

/**
 * Common problems: each question expands to its answer, and the tapped question is highlighted.
 */
public class HelpActivity extends BaseActivity {
    private HelpAdapter helpAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.expandableListView_help);
        // Questions are read before answers and passed in that order; both arrays are loaded from
        // resources each time the screen is created.
        helpAdapter = new HelpAdapter(this, getResources().getStringArray(R.array.help_questions),
                getResources().getStringArray(R.array.help_answers));
        listView.setAdapter(helpAdapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                helpAdapter.setCheckItem(groupPosition);
                // false lets the list expand or collapse the group as usual
                return false;
            }
        });
    }
}
