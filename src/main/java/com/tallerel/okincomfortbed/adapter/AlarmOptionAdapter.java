/*
 * List adapter that draws InfoItemModel rows. Each row shows a title and a detail line, plus an
 * indicator image that is visible only for editable items. Rows are recycled through a ViewHolder
 * stored in the view tag.
 */
package com.tallerel.okincomfortbed.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallerel.okincomfortbed.R;

import java.util.List;

public class AlarmOptionAdapter extends BaseAdapter {

	private Context mContext;
	private List<InfoItemModel> datas;

	public AlarmOptionAdapter(Context context, List<InfoItemModel> datas) {
		this.mContext = context;
		this.datas = datas;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setDatas(List<InfoItemModel> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is nothing to recycle. Its height comes from the
		// info_list_item_height dimen, and its child views are cached in the holder.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.view_alarm_setting_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) mContext
					.getResources().getDimension(R.dimen.info_list_item_height)));
			holder = new ViewHolder();

			holder.devName = convertView.findViewById(R.id.alarm_setting_item_title);
			holder.deviceStatus = convertView.findViewById(R.id.alarm_setting_item_detail);
			holder.arrowImg = convertView.findViewById(R.id.alarm_setting_item_arrow);
			// Every row uses the same drawable, so it is set once when the row is inflated; only
			// its visibility changes per item.
			holder.arrowImg.setBackgroundResource(R.drawable.base_checkbox_comfirm_selected);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		
		InfoItemModel item = datas.get(position);

		holder.devName.setText(item.getTitle());
		holder.deviceStatus.setText(item.getDetailTitle());

		// INVISIBLE keeps the image's space, so text stays aligned across editable and
		// non-editable rows.
		if (item.isCanEdit())
			holder.arrowImg.setVisibility(View.VISIBLE);
		else
			holder.arrowImg.setVisibility(View.INVISIBLE);

		return convertView;
	}

	// Holds the views of one list row
	class ViewHolder {
		TextView devName, deviceStatus;
		ImageView arrowImg;
	}

}
