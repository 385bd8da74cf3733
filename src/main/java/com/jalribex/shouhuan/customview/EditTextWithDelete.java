/*
 * Uses the right compound-drawable slot as the clear button. showDelete puts deleteDrawable there
 * only while the field is focused and not empty, and it runs on every text change and focus
 * change. onTouchEvent clears the text when a release lands on that area, then still hands the
 * event to EditText.
 */
package com.jalribex.shouhuan.customview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with a clear button on its right, shown while it has focus and text. It reports its
 * focus changes to an onMyFocusChangeListener.
 */
public class EditTextWithDelete extends EditText {

	private Drawable deleteDrawable;
	private onMyFocusChangeListener focusChangeListener;

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A right drawable set in the layout becomes the clear button. Otherwise the platform
		// clear icon is used, given bounds of one and a half times the text size, so 32 px text
		// gives 48 px.
		deleteDrawable = getCompoundDrawables()[2];
		if (deleteDrawable == null) {
			deleteDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			int size = (int) getTextSize() * 3 / 2;
			deleteDrawable.setBounds(0, 0, size, size);
		}
		showDelete();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showDelete();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setFocusChangeListener(onMyFocusChangeListener listener) {
		focusChangeListener = listener;
	}

	private void showDelete() {
		Drawable[] drawables = getCompoundDrawables();
		boolean show = isFocused() && length() > 0;
		setCompoundDrawables(drawables[0], drawables[1], show ? deleteDrawable : null, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		showDelete();
		if (focusChangeListener != null) {
			focusChangeListener.onFocusChange(focused, this);
		}
	}

	/**
	 * A tap that ends on the shown clear button empties the field.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only x is tested: any release to the right of the width, minus the right padding, minus
		// the icon width counts. With width 300, right padding 10 and a 48 px icon, any x above
		// 242 clears the field.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - deleteDrawable.getBounds().width()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	public interface onMyFocusChangeListener {
		void onFocusChange(boolean hasFocus, View view);
	}
}
