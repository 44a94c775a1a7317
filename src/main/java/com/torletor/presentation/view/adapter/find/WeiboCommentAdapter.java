/*
 * Lists Reply items by handing every row to one shared ReplyRenderer, which has this adapter as
 * its click listener. Clicks from the renderer are passed on to the adapter's listener.
 */
package com.torletor.presentation.view.adapter.find;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletor.data.bean.social.Reply;
import com.torletor.presentation.view.renderer.ReplyRenderer;
import com.widget.adapterview.adapter.AbstractAdapter;

public class WeiboCommentAdapter extends AbstractAdapter<Reply> implements ReplyRenderer.OnClickListener {

    private ReplyRenderer mRenderer = new ReplyRenderer(this);

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Reply item = getItem(position);
        // The shared renderer holds the current position, so the position must be set before
        // render for click callbacks to report the right row.
        mRenderer.setCurPos(position);
        return mRenderer.render(item, LayoutInflater.from(parent.getContext()), convertView);
    }

    @Override
    public void onClick(View v, int pos, int type) {
        if (mListener != null)
            mListener.handleItemClick(v, pos, type);
    }
}
