/*
 * Lists blocked users with an avatar, a nickname and a remove button. Tapping remove records the
 * button, the position and the user in adapter fields and shows a confirmation popup. On confirm,
 * the callback passes that saved state to the adapter's listener, which can read the user back
 * through getRemoveUser. The popup and these fields are shared by all rows, so they hold the most
 * recent remove tap.
 */
package com.pelvovio.presentation.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.view.activity.setting.BlackListActivity;
import com.pelvovio.presentation.view.widget.PopupWindowHint;
import com.torletor.data.bean.user.User;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

public class BlackListAdapter extends AbstractAdapter<User> {
	/**
	 * The popup texts are read from the app context once for each adapter instance.
	 */
	private final String REMOVE_TITLE = RuntimeContext.getAppContext().getString(R.string.pop_hint_remove_title);
	private final String REMOVE_SURE = RuntimeContext.getAppContext().getString(R.string.pop_hint_sure);
	private final String REMOVE_CANCEL = RuntimeContext.getAppContext().getString(R.string.pop_hint_cancel);

	private BlackListActivity act;
	private PopupWindowHint mHint;
	private Button mRemove;
	private int mPosition;
	private User removeUser;

	public BlackListAdapter (BlackListActivity act) {
		this.act = act;
		this.mHint = new PopupWindowHint(this.act);
	}

	public User getRemoveUser() {
		return removeUser;
	}

	/**确定按钮监听回调*/
     private PopupWindowHint.PopHintCallback mhintCallBack = new PopupWindowHint.PopHintCallback() {
		@Override
		public void cancelClick() {
			if (mHint!=null){
				mHint.popDismiss();
			}
		}
         
         @Override
         public void sureClick() {
        	 // With an empty list the confirm click returns before the listener is notified or the
        	 // popup is dismissed.
        	 if (mList.size() <= 0){
        		 return;
        	 }
        	 if (mListener != null) {
     			// The saved position is passed as the position argument and the button's view id
     			// as the id argument.
     			mListener.handleItemClick(mRemove, mPosition, mRemove.getId());
     		}
             mHint.popDismiss();
         }
     };
	
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final ViewHolder holder;

		if (view == null) {
			view = LayoutInflater.from(arg2.getContext()).inflate(R.layout.item_black_lv, arg2, false);
			holder = new ViewHolder();
			
			holder.head = (ImageView) view.findViewById(R.id.head);
			holder.nicName = (TextView) view.findViewById(R.id.nicName);
			holder.remove= (Button) view.findViewById(R.id.btn_remove);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final User blackInfo = mList.get(position);
		// When the avatar is null the head view is cleared.
		if (blackInfo.getAvatar() != null){
			GlideUtil.displayAvatar(blackInfo.getAvatar(), holder.head);
		} else {
			holder.head.setImageDrawable(null);
		}
		holder.nicName.setText(blackInfo.getNickName());
		
		// A new listener is set on every bind, so a recycled row's button captures the current
		// position and user instead of those the row was first built for.
		holder.remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRemove = holder.remove;
				mPosition = position;
				removeUser = blackInfo;
				mHint.showPopupWindow(holder.remove, REMOVE_TITLE, REMOVE_CANCEL, REMOVE_SURE);
				mHint.setOnCliclCallBack(mhintCallBack);
				
			}
		});
		return view;
	}

	/**
	 * Returns true when the list is null or has no entries.
	 */
	public boolean isZreo() {
		if (mList == null || mList.size() == 0){
			return true;
		}else{
			return false;
		}
	}
	
	class ViewHolder {
		ImageView head;
		TextView nicName;
		Button remove;
	}
}
