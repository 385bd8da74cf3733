/*
 * A bottom-sheet picker built on TipsDialog: the main WheelView shows the caller's list and a
 * second wheel shows only the fixed label, and the entry under the selection is enlarged and
 * recoloured as the wheel moves. The constructor inflates the dialog and fills both wheels; show
 * sets the title and displays it, and changeWheelData refills the wheels with a new list and
 * position. A WheelConfimListener must be registered with setOnWheelListener before either button
 * is pressed: confirm reports the label and the selected index, cancel reports a cancel.
 */
package com.jalribex.shouhuan.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.adapter.WheelAdapter;
import com.jalribex.shouhuan.wheel.widget.views.OnWheelChangedListener;
import com.jalribex.shouhuan.wheel.widget.views.OnWheelScrollListener;
import com.jalribex.shouhuan.wheel.widget.views.WheelView;

import java.util.ArrayList;

public class WheelDialog implements View.OnClickListener {

	private Context context;
	private WheelAdapter wheelAdapter;
	private ArrayList<String> list;
	private WheelView wheelView;
	private WheelView wheelView2;
	private TipsDialog wheelDialog;
	private int maxsize = 24;
	private int minsize = 14;
	private String value = "";
	private String label;
	private WheelConfimListener listener;
	private Button confim,cancel,bt_title;
	private boolean isDismiss= true;
	private int currentItem;

	public WheelDialog(Context context,ArrayList<String> list,String label,int currentItem) {
		this.context = context;
		this.list = list;
		this.label = label;
		// -1 means no selection and starts at the first entry; any other value is used as given.
		this.currentItem = currentItem == -1 ? 0 : currentItem;
		wheelDialog = TipsDialog.creatBottomDialog(context, R.layout.dialog_wheel);
		cancel = (Button) wheelDialog.findViewById(R.id.button_wheel_cancel);
		cancel.setOnClickListener(this);
		confim = (Button) wheelDialog.findViewById(R.id.button_wheel_confim);
		confim.setOnClickListener(this);
		wheelView = (WheelView) wheelDialog.findViewById(R.id.wheelView1);
		wheelView2 = (WheelView) wheelDialog.findViewById(R.id.wheelView2);
		bt_title = (Button) wheelDialog.findViewById(R.id.button_title);
		initWheelData();
	}

	private void initWheelData() {
		ArrayList<String> sList = new ArrayList<String>();
		sList.add(label);
		// The label wheel holds a single item, selected at index 0.
		WheelAdapter labelAdapter = new WheelAdapter(context,sList,0, maxsize, minsize);
		wheelAdapter =new WheelAdapter(context,list,currentItem, maxsize,minsize);
		wheelView2.setViewAdapter(labelAdapter);
		// Both a change and the end of a scroll restyle the views, so the highlight follows taps
		// and flings alike.
		wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String curriteItemText = (String) wheelAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(curriteItemText,wheelAdapter);
			}
		});
		wheelView.setVisibleItems(7);
		wheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				String curriteItemText = (String) wheelAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(curriteItemText,wheelAdapter);
			}
		});
		wheelView.setViewAdapter(wheelAdapter);
		// The adapter is attached before the current item is set, so the initial position indexes
		// into the new list.
		wheelView.setCurrentItem(currentItem);
	}
	/**
	 * Replaces the list and the selected position and rebuilds both adapters; the label stays as
	 * given to the constructor.
	 */
	public void changeWheelData(String title,int position,ArrayList<String> list) {
		bt_title.setText(title);
		currentItem = position;
		this.list = list;
		initWheelData();
	}

	public void show(String title){
		bt_title.setText(title);
		wheelDialog.show();
	}


	/**
	 * Matches by text, not index: each adapter view whose text equals the selected text gets size
	 * 24 sp and the highlight colour, the rest 14 sp black. Example: items "1","2","3" with "2"
	 * selected turn "2" large and coloured and the others small; duplicate texts are all
	 * highlighted.
	 */
	private void setTextviewSize(String curriteItemText, WheelAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(maxsize);
				textvew.setTextColor(Color.parseColor("#fa5528"));
			} else {
				textvew.setTextColor(Color.BLACK);
				textvew.setTextSize(minsize);
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_wheel_cancel:
			wheelDialog.dismiss();
			listener.cancel();
			break;
		case R.id.button_wheel_confim:
			// Reports the list index, not the text; the caller maps it back through its own list.
			listener.setUserData(label,wheelView.getCurrentItem());
			wheelDialog.dismiss();
			break;
		default:
			break;
		}
	}

	public void setOnWheelListener(WheelConfimListener wheelConfimListener) {
		listener = wheelConfimListener;
	}


	public interface WheelConfimListener{
		void setUserData(String label,int value);
		void cancel();
	}
}
