/*
 * Shows featured items as rows with a picture, a title, and comment and like counts, reusing the
 * holder kept in a recycled row's tag. The counts are read from the item's extra object, which is
 * cast to Weibo. Row clicks go to the adapter's listener with the row position.
 */
package com.pelvovio.presentation.view.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.others.Choiceness;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

public class ChoiceWeiboAdapter extends AbstractAdapter<Choiceness> {
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater(parent.getContext()).inflate(R.layout.item_choice_weibo, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.bindData(get(position), position);
		
		return convertView;
	}
	
	private class ViewHolder extends BaseViewHolder<Choiceness> implements View.OnClickListener {

		ImageView mPicView;
		TextView mTitleView,mCommentCountView,mLikeCountView;

		int mPosition;

		public ViewHolder(View contentView) {
			super(contentView);

			contentView.setOnClickListener(this);
			
			mPicView = (ImageView) findViewById(R.id.GalleryView);
			mTitleView = (TextView) findViewById(R.id.TitleView);
			mCommentCountView = (TextView) findViewById(R.id.commentCount_tv);
			mLikeCountView = (TextView) findViewById(R.id.likeCount_tv);
		}
		
		@Override
		public void bindData(Choiceness data, int position) {
			mPosition = position;
			
			// An empty image URL skips loading and clears the picture view.
			if (!TextUtils.isEmpty(data.getImage())) {
				GlideUtil.displayImage(data.getImage(), mPicView);
			} else {
				mPicView.setImageDrawable(null);
			}
			
			mTitleView.setText(data.getTitle());
		
			// 微博的扩展属性：extra
			long commentCount = 0;
			long likeCount = 0;
			// The extra must be a Weibo or null, since any other type throws a ClassCastException.
			// When it is null, both counts stay 0 and show as "0".
			Weibo weibo = (Weibo) data.getExtra();
			if (weibo != null) {
				commentCount = weibo.getCommentCount();
				likeCount = weibo.getLikeCount();
			}
			
			// 评论数和点赞数
			mCommentCountView.setText(String.valueOf(commentCount));
			mLikeCountView.setText(String.valueOf(likeCount));

		}

		@Override
		public void unbindData() {
			
		}
		
		@Override
		public void onClick(View view) {
			
			if (mListener != null) {
				// The position is passed as both the index and the id.
				mListener.handleItemClick(view, mPosition, mPosition);
			}
		}
	}
}
