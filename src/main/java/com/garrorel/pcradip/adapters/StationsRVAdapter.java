/*
 * Lists the stations of one genre group from RadioList, marks favourites with a star and
 * highlights the station that is playing. It also gives the fast-scroll bar a first-letter label
 * for each position. setGroupId fetches the group's station array and clears the playing flag;
 * setPlaying records the current station and redraws when needed. onBindViewHolder passes the
 * shared playing state into each holder. Taps reach the holder through its binding. A star tap is
 * handled in the holder itself and redraws the whole list, while the other taps go to the
 * OnStationClickListener.
 */
package com.garrorel.pcradip.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.garrorel.pcradip.MyApp;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.data.RadioStation;
import com.garrorel.pcradip.utils.LogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class StationsRVAdapter extends RecyclerView.Adapter<StationsRVAdapter.ViewHolder>
implements FastScrollRecyclerView.SectionedAdapter
{
	public interface OnStationClickListener
	{
		void onStationClicked(RadioStation channel);
		void onStationLongClicked(RadioStation channel);
		void onInfoClicked(RadioStation channel);
	}
	private static final String TAG = "StationsRVAdapter";

	/**
	 * -1 means no group; getItemCount then reports an empty list.
	 */
	private int groupId = -1;

	/**
	 * Fetched once in setGroupId; later changes inside RadioList show only after setGroupId runs
	 * again.
	 */
	private RadioStation[] stations;
	private boolean isPlaying = false;
	/**
	 * Starts at 0 and matters only while isPlaying is true.
	 */
	private int currentStationId;

	private final Context context;
	private final OnStationClickListener clickListener;
	private LayoutInflater inflater;

	private RadioList radioList;

	public StationsRVAdapter(int groupId, Context context, OnStationClickListener clickListener)
	{
		this.context = context;
		this.clickListener = clickListener;
		this.inflater = LayoutInflater.from(context);

		radioList = RadioList.getInstance();
		setGroupId(groupId);
	}

	@Override
	public int getItemCount()
	{
		// In that case the array is never indexed, whatever getByGenre(-1) returned.
		if (groupId == -1)
			return 0;

		return stations.length;
	}

	@Override
	public String getSectionName(int position)
	{
		// Returns the first UTF-16 char, so "Jazz FM" gives "J"; an empty name would throw
		// StringIndexOutOfBoundsException.
		return this.stations[position].name.substring(0, 1);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		RadioStation channel = stations[position];
		// The playing state is handed to every bind, so rows decide their own highlight from it.
		holder.bindView(channel, this.radioList, this.currentStationId, this.isPlaying);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = inflater.inflate(R.layout.rv_item_station, parent, false);
		return new ViewHolder(itemView, context, this, clickListener);
	}

	public void setGroupId(int groupId)
	{
		LogHelper.i(TAG, "setGroupId " + groupId);
		this.groupId = groupId;
		// Switching groups drops the highlight: after playing station 12 and moving to another
		// group, no row is highlighted until setPlaying is called again.
		this.isPlaying = false;

		// Also runs from the constructor, so stations is set before the first getItemCount.
		this.stations = radioList.getByGenre(groupId);
	}

	public void setPlaying(boolean isPlaying, RadioStation channel)
	{
		// Stored before the early return, so a later full redraw, for example after a star tap,
		// highlights the right station.
		this.currentStationId = channel.id;

		// nothing to redraw when the state is unchanged and the station is not shown in this group
		if (this.isPlaying == isPlaying
				&& (this.groupId != channel.genreId && this.groupId != RadioList.FEATURED_GROUP_ID))
			return;

		// Reached when the playing flag changes or the station could be listed here. Example: in
		// group 5, with the flag still true, a station of genre 3 returns early. The same station
		// when the flag goes from false to true redraws. In the featured group, a redraw happens
		// every time.
		this.isPlaying = isPlaying;

		// Rebinds every row, because neither the old nor the new playing row is tracked by
		// position.
		this.notifyDataSetChanged();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * Used by the star tap to redraw the whole list.
		 */
		private StationsRVAdapter rvAdapter;
		private final Context context;
		private final OnStationClickListener clickListener;

		RadioStation station;

		TextView tvTitle;
		TextView tvInfo;
		ImageView ivFav;
		ImageView ivInfo;
		ImageView ivImage;

		public ViewHolder(View itemView, Context context, StationsRVAdapter rvAdapter, OnStationClickListener clickListener)
		{
			super(itemView);

			this.rvAdapter = rvAdapter;
			ButterKnife.bind(this, itemView);
			this.clickListener = clickListener;
			this.context = context;
		}

		public void bindView(RadioStation station, RadioList radioList, int currentStationId, boolean isPlaying)
		{
			this.station = station;

			tvTitle.setText(station.name);

			// The description is capped at 40 characters; a 55-character text shows only its first
			// 40.
			if(station.desc.length() > 40)
				tvInfo.setText(station.desc.substring(0, 40));
			else
				tvInfo.setText(station.desc);


			if(radioList.isFavorite(station.id))
				ivFav.setImageResource(R.drawable.ic_star_selected);
			else
				ivFav.setImageResource(R.drawable.ic_star);

			// Colours are reset on every bind, because a recycled holder may still carry the
			// highlight of a station it showed earlier.
			tvTitle.setTextColor(this.context.getResources().getColor(R.color.channel_text));
			tvInfo.setTextColor(this.context.getResources().getColor(R.color.desc_text));

			// A row is highlighted only when playback is on and its id equals currentStationId;
			// with playback off, every row uses the default look.
			if (isPlaying)
			{
				if (currentStationId == station.id)
				{
					tvTitle.setTextColor(this.context.getResources().getColor(R.color.channel_playing));
					tvInfo.setTextColor(this.context.getResources().getColor(R.color.channel_playing));

					// The playing row draws its logo with selectedDisplayOptions; every other case
					// uses defaultDisplayOptions.
					ImageLoader.getInstance().displayImage(radioList.getStationLogo(station), ivImage, MyApp.getContext().selectedDisplayOptions);
				}
				else
					ImageLoader.getInstance().displayImage(radioList.getStationLogo(station), ivImage, MyApp.getContext().defaultDisplayOptions);
			}
			else
				ImageLoader.getInstance().displayImage(radioList.getStationLogo(station), ivImage, MyApp.getContext().defaultDisplayOptions);
		}

		public void btnInfoClick()
		{
			clickListener.onInfoClicked(station);
		}

		public void btnToggleFavoriteClick()
		{
			// The toggle goes to the shared RadioList, and the adapter is then redrawn so the star
			// reflects the new state; the stations array itself is not fetched again.
			RadioList.getInstance().toggleFavorite(station.id);
			rvAdapter.notifyDataSetChanged();
		}

		public void onClick(View v)
		{
			clickListener.onStationClicked(station);
		}

		public boolean onLongClick(View v)
		{
			clickListener.onStationLongClicked(station);
			// Returns true so the long press is consumed and onClick does not also fire.
			return true;
		}
	}
}
