package com.gardenor.movieplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast with an inflated layout that shows only once a message is set. The icon and message flags
 * reset after each show, so both must be set again.
 */
public class MessageToast extends Toast
{
	private Context mContext;
	private TextView messageView;
	private boolean hasMessage;
	private boolean hasIcon;


	public MessageToast(Context context) {
		super(context);

		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(2130903053, null);

		/* Initialize members */
		messageView = (TextView) view.findViewById(2131099697);

		this.setView(view);
		hasIcon = false;
		hasMessage = false;

		/* Set the default duration for a toast */
		this.setDuration(Toast.LENGTH_LONG);
		// Centered, with the long duration, unless the caller changes these.
		this.setGravity(Gravity.CENTER, 0, 0);
	}

	/*
	 * setIconType
	 * 
	 * msgType  - 0, 1: icon shown above the message
	 *            2: no icon
	 * message  - message to display
	 */
	public void setIconType(int msgType, String message) {
		hasIcon = false;
		hasMessage = false;

		// Both flags were just cleared, so a null message leaves the toast unshowable until
		// setMessage is called.
		switch(msgType) {
		case 0:
			Drawable SucIcon = mContext.getResources().getDrawable(2130837572);
			messageView.setCompoundDrawablesWithIntrinsicBounds(null, SucIcon, null, null);
			messageView.setCompoundDrawablePadding(10);
			hasIcon = true;
			break;
		case 1:
			Drawable FailIcon = mContext.getResources().getDrawable(2130837573);
			messageView.setCompoundDrawablesWithIntrinsicBounds(null, FailIcon, null, null);
			messageView.setCompoundDrawablePadding(10);
			hasIcon = true;
			break;
		case 2:
		default:
			hasIcon = false;
			break;
		}

		/* If the message is not null, set message now */
		if(message != null) {
			setMessage(message);
		}
	}

	/* 
	 * setMessage
	 * message  - message to display
	 */
	public void setMessage(String message) {
		messageView.setText(message);
		hasMessage = true;
	}

	/* 
	 * Override show method
	 * 
	 * A message is required for the toast to show
	 * If not set, the message toast will not show
	 */
	@Override
	public void show() {
		/* Check if message is set, if not, toast will not show */
		if(!hasMessage) {
			return;
		}

		/* If there is no icon, make sure no icons will show for the toast */
		if(hasIcon != true) {
			// messageView keeps its drawable between shows, so it is cleared when no icon was
			// chosen.
			messageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		/* Set to false, must set again for next toast */
		hasIcon = false;
		hasMessage = false;

		/* Show the toast */
		super.show();
	}
}
