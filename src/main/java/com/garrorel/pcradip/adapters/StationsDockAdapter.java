/*
 * Shows one logo per station in RadioList.getStationsList, in array order. Each bind hands the
 * station's big logo and its id to ImageViewUtils.updateImageView. Count and binding both read the
 * singleton's array on each call, so the caller must notify the adapter when that array changes.
 */
package com.garrorel.pcradip.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.garrorel.pcradip.R;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.data.RadioStation;
import com.garrorel.pcradip.utils.ImageViewUtils;

public class StationsDockAdapter extends RecyclerView.Adapter<StationsDockAdapter.ViewHolder>
{
	RadioList radioList;

	public StationsDockAdapter()
	{
		this.radioList = RadioList.getInstance();
	}

	@Override
	public int getItemCount()
	{
		// Read fresh on every call; it has to match the array that onBindViewHolder indexes.
		return radioList.getStationsList().length;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		RadioStation channel = this.radioList.getStationsList()[position];
		holder.bindView(channel, this.radioList);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		// With no parent given, the root's layout_width and layout_height from the XML do not
		// become layout params; the layout manager supplies defaults when the view is added.
		View itemView = layoutInflater.inflate(R.layout.rv_item_station_dock, null);

		return new ViewHolder(itemView);
	}

	/**
	 * Unlike the other adapters' holders this one is an inner class, so each holder keeps a
	 * reference to its adapter.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView ivImage;
		RadioStation channel;

		public ViewHolder(View itemView)
		{
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		public void bindView(RadioStation channel, RadioList radioList)
		{
			this.channel = channel;

			// Besides the big-logo address, the station id is passed as well; for station 7 the
			// call gets that logo and 7.
			ImageViewUtils.updateImageView(ivImage, radioList.getStationBigLogo(this.channel), this.channel.id);
		}
	}
}
