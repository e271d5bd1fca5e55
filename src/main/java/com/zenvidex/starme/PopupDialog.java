/*
 * Shows a small popup with a title, body text, an optional text field and two buttons, then
 * reports which button was pressed through an ActionListener before closing itself. The
 * constructor inflates the layout, fills in the texts and wires both buttons. Callers may then
 * relabel the buttons and show or hide the field. The typed text is read with getEntry, typically
 * from onDone.
 */
package com.zenvidex.starme;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

//////////////////////////////////////////////////////////////////////////////////////////////////
// PopupDialog
//////////////////////////////////////////////////////////////////////////////////////////////////
public class PopupDialog extends PopupWindow
{
	private ActionListener mListener;
	private Context mContext;
	private View mPopupView;
	private EditText mEditText;
	private Button mCancelButton;
	private Button mOkButton;
	private TextView mTitle;
	private TextView mBodyText;

	PopupDialog(Context context, ActionListener listener, String titleText, String bodyText)
	{
		super(context);

		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopupView = inflater.inflate(R.layout.popup_dialog, null);
		setContentView(mPopupView);

		// Sizes the popup to wrap its inflated content in both directions.
		setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		mListener = listener;

		mEditText = (EditText)mPopupView.findViewById(R.id.popup_dialog_editText);

		mCancelButton = (Button)mPopupView.findViewById(R.id.popup_dialog_cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener()
		{
           	public void onClick(View v)
           	{
				// The listener may be null; the popup still closes either way, with cancel
				// reporting false and OK reporting true.
				if (mListener != null)
					mListener.onDone(false);

               	dismiss();
           	}
       	});

		mOkButton = (Button)mPopupView.findViewById(R.id.popup_dialog_ok_button);
        mOkButton.setOnClickListener(new View.OnClickListener()
		{
           	public void onClick(View v)
           	{
				// The listener runs before dismiss, so it can still read the field through
				// getEntry.
				if (mListener != null)
					mListener.onDone(true);

               	dismiss();
           	}
       	});

		mTitle = (TextView)mPopupView.findViewById(R.id.popup_dialog_title);
		mTitle.setText(titleText);

		mBodyText = (TextView)mPopupView.findViewById(R.id.popup_dialog_textView);
		mBodyText.setText(bodyText);
	}

	public void setOkButton(String text)
	{
		mOkButton.setText(text);
	}

	public void setCancelButton(String text)
	{
		mCancelButton.setText(text);
	}

	public void disableEditText()
	{
		mEditText.setVisibility(View.GONE);
	}

	public void enableEditText()
	{
		mEditText.setVisibility(View.VISIBLE);
		// Showing the field also resets it to plain text input.
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	public String getEntry()
	{
		// Returns the field's text even while it is hidden.
		if (mEditText != null)
			return mEditText.getText().toString();

		return "";
	}
}
