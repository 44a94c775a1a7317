/*
 * Shows searched sites with their name, their address, their distance from the last known device
 * location and an icon for sites whose smart flag is 1. Views are looked up once for each inflated
 * row and kept in a holder stored as the row's tag.
 */
package com.pelvovio.presentation.view.adapter.match;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.place.Site;
import com.torletor.location.LocationService;
import com.torletor.utils.ConvertUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

public class SearchGroundAdapter extends AbstractAdapter<Site> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = getInflater(parent.getContext()).inflate(R.layout.item_search_ground, parent, false);
			holder = new ViewHolder();
			holder.smart = obtainView(convertView, R.id.smart_iv);
			holder.name = obtainView(convertView, R.id.name_tv);
			holder.address = obtainView(convertView, R.id.address_tv);
			holder.distanceView = obtainView(convertView, R.id.DistanceView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Site item = get(position);
		holder.name.setText(item.getName());
		// The distance is recomputed on every bind from LocationService's last location, so the
		// text reflects the location at the time the row was bound.
		holder.distanceView.setText(ConvertUtil.getDistanceBetween(parent.getContext(), LocationService.getInstance()
				.getLastLocation(), item.getLongLat()));
		holder.address.setText(String.format("地址: %s", item.getAddress()));
		// Any value other than 1 hides the icon; both branches set visibility because a recycled
		// row keeps the state from its previous item.
		if (item.getIsSmart() == 1) {
			holder.smart.setVisibility(View.VISIBLE);
		} else {
			holder.smart.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView smart;
		TextView name;
		TextView distanceView;
		TextView address;
	}
}
