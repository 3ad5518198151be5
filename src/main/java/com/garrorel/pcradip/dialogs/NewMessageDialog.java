/*
 * Shows a message dialog with a title, body text, an image loaded from a URL and a button that
 * opens a link. newInstance stores the four strings in the fragment's arguments bundle.
 * onCreateView inflates the layout, binds the views and fills them from that bundle, while the
 * link is read from the bundle only when its button is clicked. The dialog style and the no-title
 * window feature are applied in onCreate and onCreateDialog, before the view exists.
 */
package com.garrorel.pcradip.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garrorel.pcradip.R;
import com.garrorel.pcradip.utils.IntentUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewMessageDialog extends DialogFragment {

	public final static String TAG = "NewMessageDialog";

	/**
	 * Keys into the arguments bundle, written by newInstance and read back in onCreateView and the
	 * link click handler.
	 */
	public final static String STATE_TEXT = "outstate:text";
	public final static String STATE_TITLE = "outstate:title";
	public final static String STATE_URL = "outstate:url";
	public final static String STATE_IMAGE = "outstate:image";

	@BindView(R.id.ivMessageImage)
	ImageView ivMessageImage;
	
	@BindView(R.id.tvMessageText)
	TextView tvMessageText;

	@BindView(R.id.tvTitle)
	TextView tvTitle;

	public static NewMessageDialog newInstance(String title, String text, String imageUrl, String url) {
		NewMessageDialog fragment = new NewMessageDialog();
		Bundle args = new Bundle();
		args.putString(STATE_TEXT, text);
		args.putString(STATE_TITLE, title);
		args.putString(STATE_IMAGE, imageUrl);
		args.putString(STATE_URL, url);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Window features must be requested before content is set, so the title bar is removed
		// here, before the fragment's view is placed in the dialog.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_new_message_dialog, container, false);
		// Binding must come before the lines below, which write to the bound view fields.
		ButterKnife.bind(this, rootView);

		ImageLoader.getInstance().displayImage(getArguments().getString(STATE_IMAGE), ivMessageImage);
		tvMessageText.setText(getArguments().getString(STATE_TEXT));
		tvTitle.setText(getArguments().getString(STATE_TITLE));

		return rootView;
	}


	@OnClick(R.id.btnMessageUrl)
	public void btnMessageUrlClick() {
		IntentUtils.openUrl(getActivity(), getArguments().getString(STATE_URL));
	}

	@OnClick(R.id.btnClose)
	public void btnCloseClick() {
		try {
			dismiss();
		} catch (Exception ex) {
			
		}
	}
}
