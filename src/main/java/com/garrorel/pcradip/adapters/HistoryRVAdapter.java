/*
 * Lists HistoryItem entries from a list the caller supplies, showing "title - artist", "date time"
 * and a cover image per row. It reports taps and long presses to an OnHistoryClickListener. The
 * adapter keeps the caller's ArrayList itself, so later additions or removals by the caller appear
 * only after the caller notifies the adapter. A tap travels from the row binding to
 * ViewHolder.onClick or onLongClick, which pass on the item last bound to that holder.
 */
package com.garrorel.pcradip.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.garrorel.pcradip.MyApp;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.data.HistoryItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HistoryRVAdapter extends RecyclerView.Adapter<HistoryRVAdapter.ViewHolder>
{
	public interface OnHistoryClickListener
	{
		void onHistoryClicked(HistoryItem item);
		void onHistoryLongClicked(HistoryItem item);
	}
	private static final String TAG = "HistoryRVAdapter";

	private final OnHistoryClickListener clickListener;
	private final String defaultImage;
	/**
	 * The same list object the caller passed in; count and binding both read it live.
	 */
	private final ArrayList<HistoryItem> items;

	public HistoryRVAdapter(ArrayList<HistoryItem> historyItems, String defaultImage, OnHistoryClickListener clickListener)
	{
		this.items = historyItems;
		this.clickListener = clickListener;
		this.defaultImage = defaultImage;
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		HistoryItem item = items.get(position);
		// defaultImage is passed on each bind so the holder can fall back to it for items without
		// a cover.
		holder.bindView(item, defaultImage);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_history, parent, false);
		return new ViewHolder(itemView, this, clickListener);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		private HistoryRVAdapter rvAdapter;
		private final OnHistoryClickListener clickListener;

		HistoryItem item;

		TextView tvTitle;
		TextView tvInfo;
		ImageView ivImage;

		public ViewHolder(View itemView, HistoryRVAdapter rvAdapter, OnHistoryClickListener clickListener)
		{
			super(itemView);

			this.rvAdapter = rvAdapter;
			ButterKnife.bind(this, itemView);
			this.clickListener = clickListener;
		}

		public void bindView(HistoryItem item, String defaultImage)
		{
			this.item = item;

			// Plain concatenation, so a title "Song" and artist "Band" show as "Song - Band", and
			// a null field appears as the text "null".
			tvTitle.setText(item.title + " - " + item.artist);
			tvInfo.setText(item.date + " " + item.time);

			ImageLoader imageLoader = ImageLoader.getInstance();
			String coverImage = item.cover;
			// Only a null cover falls back to defaultImage; any other value is handed to the
			// loader as is.
			if(coverImage == null)
				coverImage = defaultImage;
			// ImageLoader loads in the background, and a recycled holder calls displayImage again
			// for its new item, so the view ends up with the image of the row it now shows.
			imageLoader.displayImage(coverImage, ivImage, MyApp.getContext().defaultDisplayOptions);
		}

		public void onClick(View v)
		{
			clickListener.onHistoryClicked(item);
		}

		public boolean onLongClick(View v)
		{
			clickListener.onHistoryLongClicked(item);
			// Returns true to consume the long press, so the tap handler does not also fire for
			// it.
			return true;
		}
	}
}
