/*
 * Feeds an expandable help list from two parallel arrays: each title becomes a group, and the text
 * at the same index is that group's single child. setCheckItem marks one group so its title is
 * drawn in the highlight colour while the others stay grey. The starting index of -1 matches no
 * group, so nothing is highlighted until a group is chosen.
 */
package com.jalribex.shouhuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jstyle.nologin.smarttop.R;

public class HelpAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private String[] arrayText;
	private String[] arrayTitle;
	private int checkedItem = -1;

	public HelpAdapter(Context context, String[] arrayTitle, String[] arrayText) {
		this.arrayText = arrayText;
		this.arrayTitle = arrayTitle;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return arrayTitle.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public String getGroup(int groupPosition) {
		return arrayTitle[groupPosition];
	}

	/**
	 * Redraws every group, so the old highlight is cleared and the new one applied; passing -1
	 * clears the highlight.
	 */
	public void setCheckItem(int postion) {
		checkedItem = postion;
		this.notifyDataSetChanged();
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		// each group has exactly one child holding the group's text
		return arrayText[groupPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Always 0 here, because each group has exactly one child.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ParentViewHolder parentViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_helpparent, null);
			parentViewHolder = new ParentViewHolder();
			parentViewHolder.tv_parent = (TextView) convertView
					.findViewById(R.id.tv_item_helpparent);
			convertView.setTag(parentViewHolder);
		} else {
			parentViewHolder = (ParentViewHolder) convertView.getTag();
		}
		// The colour is set on every bind because a recycled title view may still carry the
		// previous highlight.
		int color = groupPosition == checkedItem ? Color.parseColor("#FA5528")
				: Color.parseColor("#999999");
		parentViewHolder.tv_parent.setTextColor(color);
		parentViewHolder.tv_parent.setText(arrayTitle[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_helpchild, null);
			childViewHolder = new ChildViewHolder();
			childViewHolder.tv_child = (TextView) convertView
					.findViewById(R.id.tv_item_helpchild);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		childViewHolder.tv_child.setText(arrayText[groupPosition]);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false keeps child rows from being selectable, so child-click listeners are not
		// called for them.
		return false;
	}

	public class ParentViewHolder {
		public TextView tv_parent;
	}

	public class ChildViewHolder {
		public TextView tv_child;
	};
}
