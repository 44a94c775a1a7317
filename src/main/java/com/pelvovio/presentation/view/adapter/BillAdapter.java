/*
 * Shows a list of bills, one item_bill row each, and reuses the holder stored in a recycled row's
 * tag. The holder fills the category, time, amount, remark and detail marker from the Bill. It
 * forwards row clicks to the adapter's listener only for bills that carry a URL.
 */
package com.pelvovio.presentation.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.bill.Bill;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

public class BillAdapter extends AbstractAdapter<Bill> {
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater(parent.getContext()).inflate(R.layout.item_bill, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.bindData(get(position), position);
		
		return convertView;
	}
	
	private class ViewHolder extends BaseViewHolder<Bill> implements View.OnClickListener {

		TextView mCategoryView, mTimeView, mFeeView, mRemarkView;
		View mDetailView;

		Bill mData;
		int mPosition;

		public ViewHolder(View contentView) {
			super(contentView);

			contentView.setOnClickListener(this);

			mCategoryView = (TextView) findViewById(R.id.CategoryView);
			mTimeView = (TextView) findViewById(R.id.TimeView);
			mFeeView = (TextView) findViewById(R.id.FeeView);
			mRemarkView = (TextView) findViewById(R.id.RemarkView);
			mDetailView = findViewById(R.id.DetailView);
		}
		
		@Override
		public void bindData(Bill data, int position) {
			mPosition = position;
			mData = data;
			
			Context context = ContentView.getContext();

			mCategoryView.setText(data.getCategory());					// 账单分类。
			mTimeView.setText(ConvertUtil.convertFullTime(data.getTime()));	// 交易日期。
			mFeeView.setText(ConvertUtil.convertFee(context, data.getAmount(), false));		// 交易金额。
			// The activated state is on only for type 0; any other type clears it, so a recycled
			// row never keeps the previous bill's state.
			mFeeView.setActivated(data.getType() == 0);	// 收入或支出。

			// 交易说明。
			String remark = data.getDescription() == null ? "" : data.getDescription();
			mRemarkView.setText(remark);
			mRemarkView.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
			
			// 交易明细。
			mDetailView.setVisibility(TextUtils.isEmpty(data.getUrl()) ? View.GONE : View.VISIBLE);
		}

		@Override
		public void unbindData() {
			
		}
		
		@Override
		public void onClick(View view) {

			// A bill with no URL shows no detail marker and ignores clicks, so the listener hears
			// only about bills with a URL; mData is null only before the first bind.
			if(mData == null || TextUtils.isEmpty(mData.getUrl())) {
				return;
			}

			if (mListener != null) {
				mListener.handleItemClick(view, mPosition, mPosition);
			}
		}
	}
}
