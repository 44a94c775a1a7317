/*
 * A FrameLayout that wraps a SeekBar and two draggable handle images to select a range. Positions
 * live in the layout margins: the left handle's leftMargin and the right handle's rightMargin,
 * each divided by the available drag width to give a 0–1 scale. Touches on a handle move its
 * margin, may push the other handle when the two meet, keep the bar progress between the handles,
 * and report to an OnDragListener. Progress changes from the bar are relayed to the same listener.
 */
package com.pelvovio.presentation.view.activity.match;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvovio.R;

public class DragSeek extends FrameLayout implements View.OnTouchListener, SeekBar.OnChangeScaleListener {

    public interface OnDragListener{
        public void onDragBar(float progress);
        public void onDragLeft(float progress,int disMove);
        public void onDragRight(float progress,int disMove);
    };

    private SeekBar seekBar;
    private ImageView left;
    private ImageView right;

    private float preX, preY;
    private float curX, curY;

    private OnDragListener mDragListener;

    public DragSeek(Context context) {
        super(context);
    }

    public DragSeek(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSeek(Context context, AttributeSet attrs, int styleId) {
        super(context, attrs, styleId);
    }

    private void moveLeft(int dis,boolean chain){
        LayoutParams lp = (LayoutParams) left.getLayoutParams();
        lp.leftMargin = lp.leftMargin+dis;

        // The left handle may go right until it reaches the right handle: the available width
        // minus the right handle's margin. With a width of 400, a thumb radius of 10 and 40-wide
        // handles, the available width is 300, and a right margin of 50 gives a limit of 250.
        int maxleft = this.getWidth()-left.getWidth()-seekBar.getThumbRadius()*2-right.getWidth()-getMoveRight();
        if(lp.leftMargin < 0){
            lp.leftMargin = 0;
        }else if(lp.leftMargin > maxleft){
            // A chained move pushes the other handle by the overshoot instead of stopping. In the
            // example, dragging from 240 by +20 reaches 260, so the right margin drops from 50 to
            // 30 while the left margin stays at 260. A non-chained call just clamps, which stops
            // the push from bouncing back.
            if(chain){
                moveRight(-dis, false);
                if(lp.leftMargin>getAvailDragWidth()){
                    lp.leftMargin = getAvailDragWidth();
                }
            }else{
                lp.leftMargin = maxleft;
            }
        }

        left.setLayoutParams(lp);
    }

    private void moveRight(int dis,boolean chain){
        LayoutParams lp = (LayoutParams) right.getLayoutParams();
        lp.rightMargin = lp.rightMargin+dis;

        // Mirror of moveLeft, measured from the right edge: the right handle's margin may grow
        // until it meets the left handle.
        int maxright = this.getWidth()-right.getWidth()-seekBar.getThumbRadius()*2-left.getWidth()-getMoveLeft();
        if(lp.rightMargin < 0){
            lp.rightMargin = 0;
        }else if(lp.rightMargin > maxright){
            if(chain){
                moveLeft(-dis, false);
                if(lp.rightMargin>getAvailDragWidth()){
                    lp.rightMargin = getAvailDragWidth();
                }
            }else{
                lp.rightMargin = maxright;
            }

        }

        right.setLayoutParams(lp);
    }

    private void dragLeft(int dis){
        moveLeft(dis, true);
        int margin = ((LayoutParams) left.getLayoutParams()).leftMargin;
        float scale =getScale(margin);
        // When the left handle passes the bar's progress, the bar is pulled up to it, so progress
        // never sits left of the range.
        if(scale>seekBar.getScale()){
            onDragBar(scale);
        }
        if(mDragListener!=null){
            mDragListener.onDragLeft(scale,dis);
        }
    }

    private void dragRight(int dis){
        moveRight(dis, true);
        int margin = ((LayoutParams) right.getLayoutParams()).rightMargin;
        float scale =getScale(margin);
        // The right margin is measured from the right edge, so 1 minus its scale is the handle's
        // position from the left; the bar is pulled back when it lies beyond that.
        if(1.0f-scale<seekBar.getScale()){
            onDragBar(1.0f-scale);
        }
        if(mDragListener!=null){
            mDragListener.onDragRight(1.0f-scale,dis);
        }
    }

    private void onDragBar(float progress){
        seekBar.onChangeScale(progress);
    }

    private int getMoveLeft(){
        return ((LayoutParams) left.getLayoutParams()).leftMargin;
    }

    private int getMoveRight(){
        return ((LayoutParams) right.getLayoutParams()).rightMargin;
    }

    private int getAvailDragWidth(){
        return getWidth()-seekBar.getThumbRadius()*2-left.getWidth()-right.getWidth();
    }

    private float getScale(int margin){
        // Divides by the available width; if the children leave no room, this is a division by
        // zero on floats, giving infinity or NaN rather than an error.
        return (float)margin/getAvailDragWidth();
    }

    public float getLeftScale(){
        return (float)getMoveLeft()/getAvailDragWidth();
    }

    public float getRightScale(){
        return 1.0f-(float)getMoveRight()/getAvailDragWidth();
    }

    @Override
    public void onChangeScale(float progress) {
        if(mDragListener!=null){
            mDragListener.onDragBar(progress);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by position: index 1 is the bar and indexes 2 and 3 are the left and
        // right handles; the first child is not used here. The layout must keep this order.
        seekBar = (SeekBar) getChildAt(1);
        left = (ImageView) getChildAt(2);
        right = (ImageView) getChildAt(3);

        // Ids are assigned here so that onTouch can tell the two handles apart.
        left.setId(R.id.id_left);
        right.setId(R.id.id_right);

        seekBar.setOnChangeScaleListener(this);
        left.setOnTouchListener(this);
        right.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                preX = event.getRawX();
                preY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                curX = event.getRawX();
                curY = event.getRawY();

                // Raw screen coordinates are used, so moving the handle itself does not change the
                // reference point. preX moves only by the whole-pixel step, so the remainder
                // carries over: from 100.0 to 102.7 gives a step of 2 and leaves preX at 102.0.
                int disX = (int) (curX - preX);
                float disY = curY - preY;

                preX += disX;
                preY = curY;

                switch (v.getId()) {
                    case R.id.id_left:
                        dragLeft(disX);
                        break;
                    case R.id.id_right:
                        // The step is negated because a finger moving right shrinks the right
                        // handle's rightMargin.
                        dragRight(-disX);
                        break;

                    default:
                        break;
                }

                // Stops parent views from taking over the gesture while a handle is being dragged.
                requestDisallowInterceptTouchEvent(true);

                break;
            default:
                break;
        }
        // Every touch on a handle is consumed, including down and up events.
        return true;
    }

    public void setOnDragListener(OnDragListener listener){
        this.mDragListener = listener;
    }

    public void setScale(float scale){
        seekBar.setScale(scale);
    }
}
