/*
 * Fills a recycled or freshly inflated reply row with the commenter's avatar, nickname, formatted
 * time and text, and turns each @mention in the text into a clickable span. The caller sets the
 * row position with setCurPos before each render. render then binds through the ViewHolder cached
 * in the view's tag. It attaches click listeners to the row and the avatar, which capture that
 * position and pass it, with the clicked view's id, to the OnClickListener given at construction.
 */
package com.torletor.presentation.view.renderer;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.transo.msg.content.element.At;
import com.dortera.transo.msg.content.element.Element;
import com.torletor.R;
import com.torletor.data.bean.social.Reply;
import com.torletor.presentation.view.widget.text.AtClickSpan;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.glide.GlideUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 回复渲染
public class ReplyRenderer implements MessageRenderer<Reply> {
    /**
     * Position of the row being bound. dispatchClick copies it into each new listener, so it must
     * be set before render for the right value to stick.
     */
    private int                   mCurPos   = 0;
    /**
     * May be null; clicks are then silently dropped.
     */
    private ReplyRenderer.OnClickListener mListener = null;

    // holder
    static class ViewHolder {
        /**
         * Views are looked up once per inflated row and reused through the tag, avoiding
         * findViewById on every bind.
         */
        public ViewHolder(View convertView) {
            mAvatarView = (ImageView) convertView
                    .findViewById(R.id.avatar_iv);
            mNameView = (TextView) convertView
                    .findViewById(R.id.nickname_tv);
                mContentView = (TextView) convertView.findViewById(R.id.replyContent_tv);
            mTimeView = (TextView) convertView.findViewById(R.id.time_tv);
        }

        ImageView mAvatarView;
        TextView  mNameView;
        TextView  mTimeView;
        TextView  mContentView;

    }

    public interface OnClickListener {
        /**
         * via carries the id of the clicked view, so a row click and an avatar click can be told
         * apart.
         */
        void onClick(View view, int pos, int via);
    }

    public ReplyRenderer(ReplyRenderer.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public View render(Reply msg, LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        // A non-null convertView is assumed to have been built by this renderer, so its tag holds
        // a ViewHolder.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated without a parent, so the layout's root layout params are not applied until
            // the list attaches the view.
            convertView = inflater.inflate(R.layout.item_comment_detail,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        setNicknameAndAvatar(holder, msg);
        setReplyTime(holder, msg);
        setReplyContent(holder,msg);
        // Runs after binding; it replaces any listener left on the recycled view with one holding
        // the current position.
        dispatchClick(convertView);
        return convertView;
    }

    // 点击事件转发给外部监听，携带当前位置
    private void dispatchClick(View convertView) {
        convertView.setOnClickListener(new View.OnClickListener() {
            // Snapshot of mCurPos at bind time. Later setCurPos calls for other rows don't change
            // what this row reports.
            private int position = mCurPos;
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClick(view, position, view.getId());
                }
            }
        });
    }




    private void setNicknameAndAvatar(ViewHolder holder, Reply msg) {
        // With an empty avatar URL the default avatar is loaded, which also replaces a pending
        // load, so a recycled view does not keep the previous one.
        if(!TextUtils.isEmpty(msg.getCommentUserAvatar())) {
            GlideUtil.displayAvatar(msg.getCommentUserAvatar(), holder.mAvatarView);
        } else {
            GlideUtil.displayDefaultImage(R.drawable.ic_default_avatar, holder.mAvatarView);
        }
        // The avatar gets its own listener with the same position; via will be the avatar view's
        // id.
        dispatchClick(holder.mAvatarView);
        holder.mNameView.setText(msg.getCommentNickName());
    }

    private void setReplyContent(ViewHolder holder, Reply msg){
        // Cleared first so a recycled row with no content elements does not keep the previous
        // reply's text.
        holder.mContentView.setText("");
        List<Element> list = msg.getContentList();
        if(list ==  null||list.size() == 0)
            return;
        String content = "";
        // When several txt elements exist, only the last one stays as the displayed and matched
        // text.
        for(Element item : list){
            if("txt".equals(item.Type)){
                content = item.getSource();
                holder.mContentView.setText(content);
            }
        }
        SpannableString spanString = getSpanStr(content);
        for(Element item : list){
            // Every occurrence of "@" plus the mention's source in the text gets a span; e.g. "hi
            // @Tom and @Tom" gives spans at 3–7 and 12–16, both carrying that user's id.
            if("at".equals(item.Type)){
                At atElement = (At)item;
                String key = "@"+atElement.getSource();
                // Pattern.quote makes characters such as '.' or '*' in a nickname match literally.
                Pattern pt = Pattern.compile(Pattern.quote(key));
                Matcher matcher = pt.matcher(content);
                while (matcher.find()) {
                    AtClickSpan span = getAtClickSpan(atElement.getUserId());
                    replaceStringBySpan(spanString,span,
                            matcher.start(),matcher.end());
                }
                // Only reached when at least one at element exists; otherwise the plain text set
                // above stays.
                holder.mContentView.setText(spanString);
                // ClickableSpan only receives taps when the TextView has LinkMovementMethod.
                holder.mContentView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    private AtClickSpan getAtClickSpan(String userId){
        return new AtClickSpan(userId);
    }

    private SpannableString getSpanStr(String content){
        return new SpannableString(content);
    }

    private void replaceStringBySpan(SpannableString spanString,ClickableSpan span,int start,int end){
        // EXCLUSIVE_EXCLUSIVE keeps text inserted right at either edge out of the span.
        spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // 绑定数据
    private void setReplyTime(ViewHolder holder,Reply reply) {
        holder.mTimeView.setText(TimeUtils.convertTime(reply.getCreateTime()));
    }

    // 设置当前位置
    public void setCurPos(int pos) {
        mCurPos = pos;
    }


}
