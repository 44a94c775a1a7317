/*
 * Binds a list of Weibo posts to timeline-style rows that show the post's date, its first image
 * and its first text element. getView reuses rows through a ViewHolder kept in each row's tag. It
 * fills each part of the row from the item's content list and passes row clicks, with their
 * position, to the adapter's listener.
 */
package com.torletor.presentation.view.adapter.find;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.transo.msg.content.element.Element;
import com.torletor.R;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

import java.util.List;

public class UserHomeAdapter extends AbstractAdapter<Weibo> {

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row already carries the ViewHolder set in the else branch, so findViewById
        // runs only once for each inflated row.
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // The layout is inflated with a null root, so the layout params on the root of
            // item_user_home are not resolved against the list.
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_user_home, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        Weibo data = getItem(position);
        setMonthAndDay(data.getCreateTime(), holder.yearAndMonth, holder.day);
        setFirstImage(data.getContentList(), holder.firstView);
        setState(data.getContentList(), holder.state);
        // A new listener is attached on every bind so that it captures this row's current
        // position. The clicked view's own id is passed as the type argument of handleItemClick.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.handleItemClick(v, position, v.getId());
                }
            }
        });
        return convertView;
    }

    /**
     * Converts the stored time string to a long through TimeUtils. A post from an earlier year
     * gets its year plus month, a post from the current year gets only the month, and the day
     * always goes in its own view.
     */
    private void setMonthAndDay(String d, TextView yearAndMonth, TextView day) {
        long createTime = TimeUtils.convertTimeType(d);
        if (!TimeUtils.checkThisYear(createTime)) {
            yearAndMonth.setText(TimeUtils.getYear(createTime) + "年" + TimeUtils.getMonth(createTime) + "月");
        } else {
            yearAndMonth.setText(TimeUtils.getMonth(createTime) + "月");
        }
        day.setText(TimeUtils.getDay(createTime));
    }

    private void setState(List<Element> elementList, TextView tvState) {
        // The view is hidden first so that a recycled row does not keep text from an earlier item
        // when this item has no "txt" element. Only the first txt element is shown.
        tvState.setVisibility(View.GONE);
        if (elementList != null && elementList.size() > 0) {
            for (Element ele : elementList) {
                if ("txt".equals(ele.Type)) {
                    tvState.setText(ele.getSource());
                    tvState.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    private void setFirstImage(List<Element> element, ImageView ivFirst) {
        // Uses the same reset-then-show rule as setState. The image stays hidden unless some
        // element has type "img", and only the first such element is loaded through GlideUtil.
        ivFirst.setVisibility(View.GONE);
        if (element != null && element.size() > 0) {
            for (Element ele : element) {
                if ("img".equals(ele.Type)) {
                    GlideUtil.displayImage(ele.getSource(), ivFirst);
                    ivFirst.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Caches the four child views, which are looked up once for each inflated row.
     */
    static class ViewHolder {
        TextView day, yearAndMonth, state;
        ImageView firstView;

        public ViewHolder(View broad) {
            day = (TextView) broad.findViewById(R.id.day_tv);
            yearAndMonth = (TextView) broad.findViewById(R.id.yearAndMonth_tv);
            state = (TextView) broad.findViewById(R.id.state_tv);
            firstView = (ImageView) broad.findViewById(R.id.firstImg_iv);
        }
    }

}
