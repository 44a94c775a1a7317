/*
 * Lists player sources for one side and tracks, per source, whether it is selected and whether its
 * path is drawn. initSelect builds a Marker for every current item, and the accessors, row holders
 * and getSelectList all read from that map, so initSelect must run after the items are set and
 * before rows are shown or queried; a source missing from the map makes those lookups throw. Row
 * clicks toggle selection, route clicks toggle path drawing, and getSelectList writes the result
 * back onto the sources.
 */
package com.pelvovio.presentation.view.adapter.match;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.player.BaseSource;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MatchSourceAdapter extends AbstractAdapter<BaseSource>
{
	/**
	 * Keyed by the source objects themselves, so lookups rely on BaseSource equality and hashing.
	 */
	private HashMap<BaseSource, Marker> mSelectMap = new HashMap<BaseSource, Marker>();
	/**
	 * Only chooses between the home and away row layouts.
	 */
	private boolean mIsHome = true;

	public MatchSourceAdapter(boolean isHome)
	{
		mIsHome = isHome;
	}

	public void addSelected(BaseSource source)
	{
		Marker marker = mSelectMap.get(source);
		marker.Selected = true;
	}

	/**
	 * Every marked source gets its DrawPath set from its marker, then unselected sources are set
	 * to false and dropped. The list follows HashMap key order, not item order; with no markers an
	 * immutable empty list is returned.
	 */
	public List<BaseSource> getSelectList()
	{
		HashMap<BaseSource, Marker> map = mSelectMap;
		if (mSelectMap.size() > 0)
		{
			List<BaseSource> list = new ArrayList<>(map.keySet());

			Iterator<BaseSource> iterator = list.iterator();

			while (iterator.hasNext())
			{
				BaseSource s = iterator.next();
				Marker marker = mSelectMap.get(s);
				s.setDrawPath(marker.DrawPath);
				if (!marker.Selected)
				{
					s.setDrawPath(false);
					iterator.remove();
				}
			}
			return list;
		}
		else
		{
			return Collections.emptyList();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SourceHolder holder;
		if (convertView == null)
		{
			convertView = getInflater(parent.getContext()).inflate(mIsHome ? R.layout.item_game_source : R.layout.item_game_source_away, parent, false);
			holder = new SourceHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (SourceHolder) convertView.getTag();
		}
		BaseSource entity = get(position);
		holder.bindData(entity, position);

		return convertView;
	}

	public void initSelect(List<BaseSource> selectList)
	{
		HashMap<BaseSource, Marker> map = mSelectMap;
		map.clear();

		List<BaseSource> sourceList = getItems();
		// With no prior selection every source starts selected; otherwise only sources contained
		// in selectList are, so items A, B, C with selectList [B] leave A and C unselected.
		// Draw-path flags start from each source's own DrawPath in both cases.
		if (selectList == null || selectList.size() == 0)
		{
			for (BaseSource source : sourceList)
			{
				map.put(source, new Marker(source));
			}
		}
		else
		{
			for (BaseSource source : sourceList)
			{
				map.put(source, new Marker(source, selectList.contains(source)));
			}
		}
	}

	public boolean isDrawPath(BaseSource source)
	{
		return mSelectMap.get(source).DrawPath;
	}

	public boolean isSelected(BaseSource source)
	{
		return mSelectMap.get(source).Selected;
	}

	/**
	 * Deselecting also turns path drawing off.
	 */
	public void removeSelected(BaseSource source)
	{
		Marker marker = mSelectMap.get(source);
		marker.Selected = false;
		marker.DrawPath = false;
	}

	/**
	 * Turning drawing on also selects the source; turning it off leaves the selection unchanged.
	 */
	public void setDrawPath(BaseSource source, boolean drawPath)
	{
		Marker marker = mSelectMap.get(source);
		marker.DrawPath = drawPath;
		if (drawPath)
		{
			marker.Selected = true;
		}
	}

	/**
	 * Per-source mutable flags, initialized from the source's DrawPath.
	 */
	private class Marker
	{
		public boolean DrawPath;
		public boolean Selected;

		public Marker(BaseSource source)
		{
			this(source, true);
		}

		public Marker(BaseSource source, boolean selected)
		{
			DrawPath = source.DrawPath;
			Selected = selected;
		}
	}

	private class SourceHolder extends BaseViewHolder<BaseSource> implements View.OnClickListener
	{
		BaseSource mData;
		TextView mNumView;
		TextView mNameView;
		int mPosition;
		View mRouteView;

		public SourceHolder(View view)
		{
			super(view);
			view.setOnClickListener(this);

			mNumView = (TextView) findViewById(R.id.NumberView);
			mNameView = (TextView) findViewById(R.id.NameView);
			mRouteView = findViewById(R.id.RouteView);
			mRouteView.setOnClickListener(this);
		}

		@Override
		public void bindData(BaseSource entity, int position)
		{
			mPosition = position;
			mData = entity;
			// The source's tag is read as its TeamMatchRecord, whose jersey number and nickname
			// fill the row.
			TeamMatchRecord record = entity.getTag();
			mNumView.setText(record.getJerseyNumber());
			mNameView.setText(record.getNickname());

			ContentView.setActivated(isSelected(mData));
			mRouteView.setActivated(isDrawPath(mData));

		}

		@Override
		public void onClick(View v)
		{
			BaseSource data = mData;
			// Ignores clicks that arrive before the holder has been bound.
			if (data == null)
			{
				return;
			}

			switch (v.getId())
			{
				case R.id.RouteView:
					setDrawPath(data, !isDrawPath(data));
					break;
				default:
					if (!isSelected(data))
					{
						addSelected(data);
					}
					else
					{
						removeSelected(data);
					}
					break;
			}

			// Only this row's views are refreshed after the toggle; other rows are not redrawn.
			ContentView.setActivated(isSelected(mData));
			mRouteView.setActivated(isDrawPath(mData));
		}

		@Override
		public void unbindData()
		{

		}
	}
}
