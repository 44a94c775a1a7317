/*
 * Binds each notice in the base adapter's list to a row that shows its formatted creation time and
 * its content text. Rows are reused through a holder stored in the view tag. A tap on the row's
 * content group goes to the base adapter's listener with the row position and the tapped view's
 * id.
 */
package com.pelvovio.presentation.view.adapter.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.notice.Notice;
import com.torletor.utils.TimeUtils;
import com.widget.adapterview.adapter.AbstractAdapter;

public class NoticeAdapter extends AbstractAdapter<Notice> {

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Only a freshly inflated row looks up its child views. Recycled rows take the holder from
        // their tag, so the tag of every row this adapter returns must hold a ViewHolder.
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_notice, parent, false);
            holder = new ViewHolder();
            holder.time = obtainView(convertView, R.id.time_tv);
            holder.brief = obtainView(convertView, R.id.brief_tv);
            holder.content = obtainView(convertView, R.id.content_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Notice notice = get(position);
        holder.time.setText(TimeUtils.convertTime(notice.getCreateTime()));
        holder.brief.setText(notice.getContent());

        // A new listener is set on every bind so that a recycled row reports the position it shows
        // now, not the one it was first built for.
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.handleItemClick(v, position, v.getId());
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView time;
        TextView brief;
        ViewGroup content;
    }
}
