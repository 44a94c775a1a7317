/*
 * Pop-up of two or three tappable text options, built lazily inside a CornerDialog. showDialog
 * inflates the two-option layout and reports taps to clickCallBack, while showThreeOperateDialog
 * inflates the three-option layout and reports to tempCallBack. Both methods share mDialog, so
 * whichever runs first fixes the layout for this instance and later calls only show it again. Each
 * tap dismisses the dialog before calling the matching callback.
 */
package com.pelvovio.presentation.view.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovio.R;
import com.torletor.presentation.view.widget.CornerDialog;

public class DialogGetPic {

	
	private Activity mContext;
	private CornerDialog mDialog;
	
    /**
     * These views are null until a show method has inflated its layout, so the text and colour
     * setters only work after that; optionThree is set only by showThreeOperateDialog.
     */
    public TextView optionOne,optionTwo,optionThree; // 拍照，从相册选取
    
    private ClickCallBack clickCallBack;
	private TempCallBack tempCallBack;
	
	private ImageView mLoadImg;
	private RotateAnimation mAnimation;
	
	public DialogGetPic(Activity context){
		mContext = context;
		
	}

	public void dismiss() {
		// Exceptions from dismissing are dropped, so a failed dismiss leaves no trace.
		if(isShowing()){
			try {
				mDialog.dismiss();
			} catch (Exception e){
				
			}
		}
		
	}
	public boolean isShowing(){
		if(mDialog != null){
			return mDialog.isShowing();
		} else {
			return false;
		}
	}
	
	public interface ClickCallBack{
		void optionOne();
		void optionTwo();
	}
	
	/**
	 * Adds the third option for the three-option layout; one implementation covers all three taps.
	 */
	public interface TempCallBack extends ClickCallBack{
		void optionThree();
	}
	
	public void setClickCallBack(ClickCallBack clickCallBack) {
		this.clickCallBack = clickCallBack;
	}
	
	public void setTempCallBack(TempCallBack tempCallBack) {
		this.tempCallBack = tempCallBack;
	}
	
	public void setoptioTwoText(String text){
		optionTwo.setText(text);
	}
	
	public void setoptionOneText(String text){
		optionOne.setText(text);
	}
	
	public void setoptionOneTextColor(int color){
		optionOne.setTextColor(color);
	}
	
	public void setoptionTwoTextColor(int color){
		optionTwo.setTextColor(color);
	}
	
	public void showDialog(){
		// A second call while showing does nothing; once built, the dialog is reused rather than
		// inflated again.
		if(mDialog != null && mDialog.isShowing()){
			return;
		}
		if(mDialog == null){
			View view = LayoutInflater.from(mContext).inflate(R.layout.poppup_getpic_camera_album, null);
			// Height is the one-option dimension times the number of options, here 2.
			view.setLayoutParams(new RelativeLayout.LayoutParams((int) mContext.getResources()
					.getDimension(R.dimen.pop_getPic_width), (int) mContext.getResources()
					.getDimension(R.dimen.pop_getPic_height_two) * 2));
			optionOne = (TextView)view.findViewById(R.id.pop_getPic_camera_tv);
			optionTwo = (TextView)view.findViewById(R.id.pop_getPic_album_tv);
			optionOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					// clickCallBack must be set before the user taps, since it is called without a
					// null check.
					clickCallBack.optionOne();
				}
			});
			optionTwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					clickCallBack.optionTwo();
				}
			});
			mDialog = new CornerDialog(mContext, 
					(int) mContext.getResources().getDimension(R.dimen.pop_getPic_width), 
					(int) mContext.getResources().getDimension(R.dimen.pop_getPic_height_two) * 2, view, R.style.corner_dialog);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
		}
		
		try {
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	
	public void showThreeOperateDialog() {
		if(mDialog != null && mDialog.isShowing()){
			return;
		}
		if(mDialog == null){
			View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_show_three_operate, null);
			// Same sizing as the two-option layout, but three option heights tall.
			view.setLayoutParams(new RelativeLayout.LayoutParams((int) mContext.getResources()
					.getDimension(R.dimen.pop_getPic_width), (int) mContext.getResources()
					.getDimension(R.dimen.pop_getPic_height_two) * 3));
			optionOne = (TextView) view.findViewById(R.id.operate_one);
			optionTwo = (TextView) view.findViewById(R.id.operate_two);
			optionThree = (TextView) view.findViewById(R.id.operate_three);
			optionOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					tempCallBack.optionOne();
				}
			});
			optionTwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					tempCallBack.optionTwo();
				}
			});
			optionThree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					tempCallBack.optionThree();
				}
			});
			// The view is passed with the same width and height as its layout params.
			mDialog = new CornerDialog(mContext,
					(int) mContext.getResources().getDimension(R.dimen.pop_getPic_width),
					(int) mContext.getResources().getDimension(R.dimen.pop_getPic_height_two) * 3, view, R.style.corner_dialog);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
		}

		try {
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
