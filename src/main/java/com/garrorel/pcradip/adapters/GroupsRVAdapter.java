/*
 * Shows the genre groups of the shared RadioList in a RecyclerView, one row per group with its
 * name and station count, and reports row taps to an OnGroupClickListener. Both getItemCount and
 * onBindViewHolder read the singleton's genre list on each call instead of keeping a copy. The
 * caller must therefore notify the adapter whenever the genres change, or positions and count can
 * disagree. A tap travels from the row binding to ViewHolder.onClick, which passes on the group
 * last bound to that holder.
 */
package com.garrorel.pcradip.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.garrorel.pcradip.R;
import com.garrorel.pcradip.data.GroupItem;
import com.garrorel.pcradip.data.RadioList;

public class GroupsRVAdapter extends RecyclerView.Adapter<GroupsRVAdapter.ViewHolder>
{
	public interface OnGroupClickListener
	{
		void onGroupClicked(GroupItem group);
	}

	private final OnGroupClickListener clickListener;
	RadioList radioList;

	public GroupsRVAdapter(OnGroupClickListener clickListener)
	{
		this.radioList = RadioList.getInstance();
		this.clickListener = clickListener;
	}

	@Override
	public int getItemCount()
	{
		// Must match the list that onBindViewHolder indexes; both come from the same getGenres
		// call.
		return radioList.getGenres().size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		GroupItem group = radioList.getGenres().get(position);
		holder.bindView(group);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_group, parent, false);
		// Each holder gets the adapter's listener so its onClick can report without reaching back
		// to the adapter.
		return new ViewHolder(itemView, clickListener);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		GroupItem group;
		private final OnGroupClickListener clickListener;

		TextView tvTitle;
		TextView tvCount;

		public ViewHolder(View itemView, OnGroupClickListener clickListener)
		{
			super(itemView);
			ButterKnife.bind(this, itemView);

			this.clickListener = clickListener;
		}

		public void bindView(GroupItem group)
		{
			this.group = group;

			tvTitle.setText(group.name);
			// The count is worked out on every bind by asking RadioList for the stations of this
			// group id and taking the array length; a group with no stations shows "0".
			tvCount.setText(String.valueOf(RadioList.getInstance().getByGenre(group.id).length));
		}

		public void onClick(View v)
		{
			// group is set in bindView, which RecyclerView always runs before a row is shown, so a
			// tap reports the row's current group even after recycling.
			clickListener.onGroupClicked(group);
		}
	}
}
