/*
 * Shows a one-off message in a borderless dialog with a title, body text, an image loaded from a
 * URL and a button that opens a link. The factory packs all four strings into the fragment
 * arguments, and every later step reads them back from there, so the values outlive recreation of
 * the fragment. Views are bound in onCreateView before they are filled, and the close and link
 * buttons reach their handlers through those bindings.
 */
package com.garrorel.pcradio.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import util.UrlLauncher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garrorel.pcradip.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewMessageDialog extends DialogFragment {

    /**
     * Any of the four values may be null; each is stored as given and passed straight on to the
     * views or the link launcher.
     */
    public static NewMessageDialog newInstance(String title, String text, String imageUrl, String url) {
        NewMessageDialog f = new NewMessageDialog();
        Bundle args = new Bundle();
        args.putString("outstate:text", text);
        args.putString("outstate:title", title);
        args.putString("outstate:image", imageUrl);
        args.putString("outstate:url", url);
        f.setArguments(args);
        return f;
    }

    @BindView(R.id.tvMessageText) TextView tvMessageText;
    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.ivMessageImage) ImageView ivMessageImage;

    @OnClick(R.id.btnClose)
    public void btnCloseClick() {
        // An exception thrown while dismissing is caught and ignored, so the click never
        // propagates it.
        try {
            dismiss();
        } catch (Exception e) {

        }
    }

    @OnClick(R.id.btnMessageUrl)
    public void btnMessageUrlClick() {
        UrlLauncher.openUrl(getActivity(), getArguments().getString("outstate:url"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The no-title feature has to be requested before the dialog gets its content view, which
        // is why it is done here and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_message_dialog, container, false);

        ButterKnife.bind(this, view);

        // The image is fetched asynchronously by the shared image loader and drawn into the view
        // once it arrives.
        ImageLoader.getInstance().displayImage(getArguments().getString("outstate:image"), ivMessageImage);
        tvMessageText.setText(getArguments().getString("outstate:text"));
        tvTitle.setText(getArguments().getString("outstate:title"));

        return view;
    }
}
