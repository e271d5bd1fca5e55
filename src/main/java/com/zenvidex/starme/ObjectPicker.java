/*
 * Shows a popup with the colleague's name and a three-row wheel listing every star option. On Star
 * it reports the colleague, the fixed "work" category and the option under the wheel to the
 * listener, then closes. Cancel just closes the popup.
 */
package com.zenvidex.starme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvidex.starme.WheelPicker.WheelView;
import com.zenvidex.starme.WheelPicker.adapters.ArrayWheelAdapter;

// Picks what to star a colleague for, from the work star options.
public class ObjectPicker extends PopupWindow {
	public static final int PICKER_TYPE_USER = 1;
	private static final String CATEGORY_WORK = "work";

	private ObjectPickerListener mListener;
	private UserData mUser;
	private String[] mOptions;
	private WheelView mObjectWheel;

	ObjectPicker(Context context, StarOptions options, ObjectPickerListener listener, UserData user, int pickerType) {
		super(context);
		mListener = listener;
		mUser = user;

		View popupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.object_picker, null);
		setContentView(popupView);
		// Wrap-content sizing lets the popup fit the inflated layout.
		setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		TextView title = (TextView) popupView.findViewById(R.id.object_picker_title);
		title.setText("Star " + user.getName() + " for");

		Button btnDismiss = (Button) popupView.findViewById(R.id.object_picker_cancel_button);
		btnDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button btnStar = (Button) popupView.findViewById(R.id.object_picker_star_button);
		btnStar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCurrentItem indexes mOptions, which is filled later in the constructor but
				// before the popup can be shown.
				mListener.onPickerButtonClicked(mUser, CATEGORY_WORK, mOptions[mObjectWheel.getCurrentItem()]);
				dismiss();
			}
		});

		// The options are copied in StarOptions order, so wheel index i is option i.
		mOptions = new String[options.size()];
		for (int i = 0; i < mOptions.length; i++) {
			mOptions[i] = options.getOption(i);
		}
		mObjectWheel = (WheelView) popupView.findViewById(R.id.object_picker_wheel);
		mObjectWheel.setVisibleItems(3);
		mObjectWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, mOptions));
		mObjectWheel.setCurrentItem(0);
	}
}
