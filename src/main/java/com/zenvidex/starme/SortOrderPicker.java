/*
 * Popup that lets the user pick a sort order on a wheel and passes the chosen key to a
 * SortOrderPickerListener. The constructor inflates the layout, wires the cancel and sort buttons,
 * and fills the wheel from a fixed key array. The sort button maps the wheel's index back into
 * that same array, so the two must stay in the same order. Cancel dismisses without notifying the
 * listener.
 */
package com.zenvidex.starme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zenvidex.starme.WheelPicker.WheelView;
import com.zenvidex.starme.WheelPicker.adapters.ArrayWheelAdapter;

public class SortOrderPicker extends PopupWindow {
    private Context				mContext;

    private SortOrderPickerListener	mListener;

    private View 	            mPopupView;
    private WheelView			mSortOrderWheel;
    
    /**
     * These keys are both what the wheel shows and what the listener receives; index 0,
     * "distance", is selected at start.
     */
    private static final String[] mSortOrderArray = new String[] {
		"distance",
		"stars"
		};

	SortOrderPicker(Context context, SortOrderPickerListener listener)
    {
		super(context);
		
		mContext = context;
		mListener = listener;
        // Initialize a new instance of layout inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        mPopupView = inflater.inflate(R.layout.sort_order_picker, null);

        // Set the inflated view as PopupWindow content view
        setContentView(mPopupView);

        // Set content width and height
        setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
                    			WindowManager.LayoutParams.WRAP_CONTENT);

        // Cancel Button click
        Button btnDismiss = (Button)mPopupView.findViewById(R.id.sort_order_picker_cancel_button);
        btnDismiss.setOnClickListener(new View.OnClickListener()
        {
        	@Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // OK Button click
        Button btnSort = (Button)mPopupView.findViewById(R.id.sort_order_picker_sort_button);
        btnSort.setOnClickListener(new View.OnClickListener()
        {
        	@Override
            public void onClick(View v) {
        		// The wheel index maps straight into mSortOrderArray, so index 1 sends "stars";
        		// the popup closes after the listener returns.
        		mListener.onPickerButtonClicked(mSortOrderArray[mSortOrderWheel.getCurrentItem()]);
                dismiss();
            }
        });
        
        // Assigned after the click listeners are set; this works because the sort listener only
        // reads the wheel on a click, after construction is done.
        mSortOrderWheel = (WheelView)mPopupView.findViewById(R.id.sort_order);
        mSortOrderWheel.setVisibleItems(3);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, mSortOrderArray);
        mSortOrderWheel.setViewAdapter(adapter);
        mSortOrderWheel.setCurrentItem(0);
    }
}
