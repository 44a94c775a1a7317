/*
 * Lays out unique string tags as chips in a flow layout, and keeps the list mTags in step with the
 * child views. addTagView checks the count limit and rejects duplicates, records the string, and
 * adds a chip. Depending on its type, the chip either gets clickable text or a delete icon with an
 * enlarged touch area. Pressing delete plays a 300 ms shrink-and-fade. Only when it ends are the
 * string and the view removed and the delete listener told. The click listener is read when each
 * chip is added, and the delete listener is read when each deletion ends.
 */
package com.torletor.presentation.view.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.R;
import com.torletor.utils.DimenUtil;
import com.torletor.utils.ToastUtils;
import com.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class TagView extends FlowLayout {

    /**
     * These are the two chip types. createTagView uses the delete layout for any other value, but
     * addTagView then sets no text and wires no listener.
     */
    public static final int TYPE_ITEM_CLICK = 2;
    public static final int TYPE_ITEM_DELETE = 1;
    private Context mContext;
    private OnItemClickListener mItemClickListener;
    private OnItemDeleteListener mItemDeleteListener;
    /**
     * Integer.MAX_VALUE means there is no limit until setMaxTagCount is called.
     */
    private int mMaxCount = Integer.MAX_VALUE;
    /**
     * Holds the bare tag strings in insertion order, one for each chip. getTags hands out this
     * same list.
     */
    private List<String> mTags;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.mTags = new ArrayList<>();
    }

    private View createTagView(int type) {
        View itemView;
        switch (type) {
            case TYPE_ITEM_CLICK:
                // The layout is inflated with no parent, so the root's XML layout params are
                // dropped. The margin params set below take their place.
                itemView = LayoutInflater.from(this.mContext).inflate(R.layout.layout_tag_click, null);
                break;
            case TYPE_ITEM_DELETE:
            default:
                itemView = LayoutInflater.from(this.mContext).inflate(R.layout.layout_tag_delete, null);
                break;
        }
        // Each tag gets 5dp of spacing above and to its right.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.MarginLayoutParams srcParams = new ViewGroup.MarginLayoutParams(params);
        srcParams.topMargin = DimenUtil.dip2px(this.mContext, 5.0f);
        srcParams.rightMargin = DimenUtil.dip2px(this.mContext, 5.0f);
        itemView.setLayoutParams(srcParams);
        return itemView;
    }

    /**
     * The count is checked first, so a full view shows the toast even for a duplicate. A duplicate
     * in a view that is not full is rejected silently. For example, with a max of 3 and
     * ["a","b","c"], adding "a" shows the toast.
     */
    private boolean ifCanAddTag(String newTag) {
        if (this.mTags.size() >= this.mMaxCount) {
            ToastUtils.showToast(String.format("最多选择%d个标签", this.mMaxCount));
            return false;
        }else if(!this.mTags.contains(newTag)){
            return true;
        }else{
            return false;
        }
    }

    private void startDeleteAnimation(final View target, final String tag) {
        // The width is captured once, so each frame scales from the original size. For example, a
        // 200 px chip is 100 px wide when the value is 0.5. The height is pinned so that only the
        // width shrinks.
        int srcWidth = target.getWidth();
        final int srcHeight = target.getHeight();
        ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.0f);
        va.setDuration(300);
        va.setInterpolator(new LinearInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = target.getLayoutParams();
                // A view with no layout params skips the frame.
                if (params != null) {
                    float value = ((Float) animation.getAnimatedValue()).floatValue();
                    params.width = (int) (((float) srcWidth) * value);
                    params.height = srcHeight;
                    target.setLayoutParams(params);
                    // The current alpha is multiplied on every frame, so the fade compounds. After
                    // frames with values 0.9 and 0.8, the alpha is 0.72.
                    float alpha = target.getAlpha();
                    target.setAlpha(value * alpha);
                }
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The string is removed only at the end, so while the animation runs the tag still
                // appears in getTags and cannot be re-added.
                TagView.this.mTags.remove(tag);
                TagView.this.removeView(target);
                if (TagView.this.mItemDeleteListener != null) {
                    // The listener receives a view that has already been removed from this layout.
                    TagView.this.mItemDeleteListener.onItemDeleted(target, tag);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            // Nothing happens on cancel, so a cancelled deletion leaves both the string and the
            // chip in place.
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        va.start();
    }

    public void addTagView(String newTag) {
        addTagView(newTag, TYPE_ITEM_DELETE);
    }

    public void addTagView(final String tag, int type) {
        if (ifCanAddTag(tag)) {
            // The string is recorded before the chip exists, so the list and the view count grow
            // together.
            this.mTags.add(tag);
            final View tagView = createTagView(type);
            super.addView(tagView);
            TextView tagTV = (TextView) tagView.findViewById(R.id.tag_tv);
            switch (type) {
                case TYPE_ITEM_CLICK:
                    // The chip displays "#tag#", but the list stores the bare string and the
                    // listener also receives the bare string.
                    tagTV.setText("#" + tag + "#");
                    // The listener is read here. If it is set after the chip is added, the chip
                    // stays unclickable.
                    if (this.mItemClickListener != null) {
                        tagTV.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TagView.this.mItemClickListener.onItemClick(TagView.this, v, tag);
                            }
                        });
                        return;
                    }
                    return;
                case TYPE_ITEM_DELETE:
                    tagTV.setText(tag);
                    final ImageView deleteIV = (ImageView) tagView.findViewById(R.id.deleteTag_iv);
                    // Enlarge the touch area of the delete icon
                    tagView.post(new Runnable() {
                        @Override
                        public void run() {
                            // This runs in a post so the icon's hit rect is read after layout. It
                            // grows the rect by 5dp on each side, so a 20x20 px icon with base 10
                            // px gets a 40x40 px touch area, delegated through the icon's parent.
                            Rect deleteArea = new Rect();
                            deleteIV.getHitRect(deleteArea);
                            int base = DimenUtil.dip2px(TagView.this.mContext, 5.0f);
                            deleteArea.left -= base;
                            deleteArea.right += base;
                            deleteArea.top -= base;
                            deleteArea.bottom += base;
                            TouchDelegate touchDelegate = new TouchDelegate(deleteArea, deleteIV);
                            ((View) deleteIV.getParent()).setTouchDelegate(touchDelegate);
                        }
                    });
                    deleteIV.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click listener is cleared first, so a second tap cannot start
                            // another animation for the same chip.
                            v.setOnClickListener(null);
                            TagView.this.startDeleteAnimation(tagView, tag);
                        }
                    });
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The removal is immediate. A delete animation already running still ends by calling remove
     * and notifying the delete listener.
     */
    public void clearTags() {
        this.mTags.clear();
        removeAllViews();
    }

    /**
     * Returns the live list. Outside changes affect the duplicate and limit checks but do not
     * touch the chips.
     */
    public List<String> getTags() {
        return this.mTags;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setItemDeleteListener(OnItemDeleteListener listener) {
        this.mItemDeleteListener = listener;
    }

    /**
     * Lowering the limit below the current count removes no chips. It only blocks further adds.
     */
    public void setMaxTagCount(int maxTagCount) {
        this.mMaxCount = maxTagCount;
    }

    public interface OnItemClickListener {
        /**
         * Receives this TagView, the tapped TextView and the bare tag string.
         */
        void onItemClick(ViewGroup viewGroup, View view, String str);
    }

    public interface OnItemDeleteListener {
        void onItemDeleted(View view, String str);
    }
}
