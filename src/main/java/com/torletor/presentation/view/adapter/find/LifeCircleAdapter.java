/*
 * Renders a ListView feed of posts, covering both posts that are already sent and local posts that
 * are still publishing or have failed. getView recycles item_weibo rows with a ViewHolder, which
 * picks a branch from the item: local items show their send state with delete and resend controls,
 * while sent items show counts, like state and an optional distance. The holder parses each post's
 * element list into text, images, @ mentions, tags and a location, and it forwards clicks to
 * mListener with the clicked view's id. mCollapsedStatus is handed to every row's
 * ExpandableTextView together with the position. The update methods redraw counts on one visible
 * row in place.
 */
package com.torletor.presentation.view.adapter.find;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.dortera.transo.msg.content.element.At;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Image;
import com.dortera.transo.msg.content.element.Location;
import com.dortera.transo.msg.content.element.Tag;
import com.pelvovio.R;
import com.torletor.SocialContext;
import com.torletor.data.bean.social.weibo.LocalWeibo;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.data.db.helper.WeiboHelper;
import com.torletor.presentation.view.widget.ExpandableTextView;
import com.torletor.presentation.view.widget.TagView;
import com.torletor.presentation.view.widget.text.AtReplaceClickSpan;
import com.torletor.utils.ConvertUtil;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.glide.GlideUtil;
import com.torletor.utils.view.WeiboViewUtil;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 朋友圈-我的生活动态（包含我发的和好友、所有人发的）列表数据适配器
 */
public class LifeCircleAdapter extends AbstractAdapter<Weibo> {
    /**
     * Passed as the id argument to mListener when a tag chip is clicked, alongside the plain view
     * ids used for other clicks.
     */
    public static final int ID_CLICK_TAG = R.array.PlayerCharacters;

    /**
     * When true, sent posts that have a LongLat show a distance text computed by ConvertUtil.
     */
    private boolean mShowDistance = false;
    /**
     * Shared by all rows and keyed by list position through ExpandableTextView.setContent.
     */
    private SparseBooleanArray mCollapsedStatus;

    public LifeCircleAdapter() {
        this(false);
    }

    public LifeCircleAdapter(boolean showDistance) {
        super();
        this.mCollapsedStatus = new SparseBooleanArray();
        this.mShowDistance = showDistance;
    }

    /**
     * 根据id在Adapter中找到已缓存的Weibo对象
     */
    public Weibo findById(long id) {
        // A linear scan of mList; a null list counts as empty and the first matching id wins, so
        // null means no item has that id.
        int size = 0;
        List<Weibo> listData = mList;
        if (listData != null) {
            size = listData.size();
        }
        for (int i = 0; i < size; i++) {
            Weibo w = listData.get(i);
            if (w.getId() == id) {
                return w;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = getInflater(parent.getContext()).inflate(com.torletor.R.layout.item_weibo, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Everything item-specific, including whether the local or sent branch renders, is decided
        // in bindData.
        holder.bindData(getItem(position), position);
        return convertView;
    }

    /**
     * @return 被删除的Weibo，未找到时为 null
     */
    public Weibo removeById(long id) {
        // Reuses findById, so only the first item with this id is removed.
        Weibo find = findById(id);
        if (find != null) {
            remove(find);
        }
        return find;
    }


    public void updateItemOfComment(int idLatestMessageSummary, int size, AbsListView view) {
        // Forwards its arguments with size as partialNum; updateItemOfLike below does the same, so
        // the two differ only by name.
        updateItemOfCommentOrLike(size, idLatestMessageSummary, view);
    }

    public void updateItemOfLike(int idLatestMessageSummary, int size, AbsListView view) {
        updateItemOfCommentOrLike(size, idLatestMessageSummary, view);
    }

    private void updateItemOfCommentOrLike(int partialNum, int idLatestMessageSummary, AbsListView view) {
        // Maps an adapter index to a child index of the visible window: item 5 with partialNum 1
        // and first visible position 4 gives child 5 + 1 - 4 = 2.
        int position = idLatestMessageSummary + partialNum - view.getFirstVisiblePosition();
        // 只刷新当前可见的条目
        if (position >= 0 && position < view.getChildCount()) {
            // Only the counts and the like icon are redrawn from getItem(idLatestMessageSummary);
            // the rest of the row is not rebound.
            ViewHolder vh = (ViewHolder) view.getChildAt(position).getTag();
            vh.setCommentAndLike(getItem(idLatestMessageSummary));
        }
    }

    /**
     * Non-static so it can read mShowDistance, mCollapsedStatus and mListener from the adapter. It
     * is the click listener for the row itself, the share, comment and like areas, the avatar and
     * the send-state controls.
     */
    class ViewHolder extends BaseViewHolder<Weibo> implements View.OnClickListener {
        ImageView avatar;
        TextView nickname, time;
        ExpandableTextView content;
        View location;

        TextView commentCount;
        TextView likeCount;
        ImageView likeIcon;

        FrameLayout imgContainer;
        TagView tagContainer;

        TextView delete;
        ImageView resend;
        ProgressBar sending;
        TextView distanceView;

        /**
         * Refreshed on every bind so onClick reports the row's current item rather than the first
         * one it showed.
         */
        private int mPosition;
        private Weibo mData;

        ViewHolder(View convertView) {
            super(convertView);
            avatar = (ImageView) findViewById(com.torletor.R.id.avatar_iv);
            nickname = (TextView) findViewById(com.torletor.R.id.nickname_tv);
            time = (TextView) findViewById(com.torletor.R.id.time_tv);
            content = (ExpandableTextView) findViewById(com.torletor.R.id.content_etv);
            location = findViewById(com.torletor.R.id.location_ll);

            findViewById(com.torletor.R.id.share_ll).setOnClickListener(this);
            findViewById(com.torletor.R.id.comment_ll).setOnClickListener(this);
            findViewById(com.torletor.R.id.like_ll).setOnClickListener(this);
            likeCount = (TextView) findViewById(com.torletor.R.id.likeCount_tv);
            likeIcon = (ImageView) findViewById(com.torletor.R.id.like_iv);
            commentCount = (TextView) findViewById(com.torletor.R.id.commentCount_tv);
            imgContainer = (FrameLayout) findViewById(com.torletor.R.id.imgContainer);
            tagContainer = (TagView) findViewById(com.torletor.R.id.TagContainer);

            distanceView = (TextView) findViewById(com.torletor.R.id.DistanceView);

            convertView.setOnClickListener(this);
            delete = (TextView) findViewById(com.torletor.R.id.delete_tv);
            resend = (ImageView) findViewById(com.torletor.R.id.resend_iv);
            sending = (ProgressBar) findViewById(com.torletor.R.id.sending_pb);
            sending.setOnClickListener(this);
            delete.setOnClickListener(this);
            resend.setOnClickListener(this);
            avatar.setOnClickListener(this);
        }

        /**
         * Sizing uses the first photo's width and height plus the screen width and photo count;
         * parseAndBind empties imgContainer before calling this, so layouts do not stack up.
         */
        private void onImageLayout(List<PhotoInfo> imgUrl, ViewGroup imgContainer) {
            int totalCount = imgUrl.size();
            if (totalCount == 0) {
                return;
            }
            Context context = imgContainer.getContext();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            View imageLayout =
                    WeiboViewUtil.createImageLayout(
                            context,
                            imgUrl.get(0).getWidth(),
                            imgUrl.get(0).getHeight(),
                            screenWidth,
                            totalCount);
            imgContainer.addView(imageLayout);
            WeiboViewUtil.onLoadImages(imgUrl, imgContainer);
        }

        private void onLocalWeibo(Weibo data, int position) {
            // Every status-dependent view is reset first because the row may be recycled from a
            // sent post or from another local post.
            likeCount.setVisibility(View.GONE);
            commentCount.setVisibility(View.GONE);
            sending.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            resend.setVisibility(View.GONE);
            distanceView.setText(null);
            // The cast holds because bindData routes only LocalWeibo instances here.
            LocalWeibo item = (LocalWeibo) data;
            // Failed posts offer delete and resend, and publishing posts show the progress bar;
            // any other status shows neither.
            if (item.getStatus() == WeiboHelper.STATUS_FAILED) {
                delete.setVisibility(View.VISIBLE);
                resend.setVisibility(View.VISIBLE);
            } else if (item.getStatus() == WeiboHelper.STATUS_PUBLISHING) {
                sending.setVisibility(View.VISIBLE);
            }
            setNicknameAndAvatar(data, position);
            setStateTime(data);
            parseAndBind(data.getContentList(), position);
            // The resend view carries the progress bar and delete view as keyed tags, so a click
            // handler that receives only the resend view can reach its sibling controls.
            resend.setTag(com.torletor.R.id.sending_pb, sending);
            resend.setTag(com.torletor.R.id.delete_tv, delete);
        }

        private void onWeibo(Weibo data, int position) {
            // Counts are made visible again since a recycled row may have hidden them for a local
            // post.
            likeCount.setVisibility(View.VISIBLE);
            commentCount.setVisibility(View.VISIBLE);
            sending.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            resend.setVisibility(View.GONE);
            // Distance is cleared when the flag is off or the post has no coordinates, so a
            // recycled row never keeps an old value.
            if (mShowDistance && data.getLongLat() != null) {
                distanceView.setText(ConvertUtil.getDistanceBetween(SocialContext.getInstance().getAppContext(), data.getLongLat()));
            } else {
                distanceView.setText(null);
            }
            setNicknameAndAvatar(data, position);
            setStateTime(data);
            setCommentAndLike(data);
            parseAndBind(data.getContentList(), position);

        }

        /**
         * 解析并显示Weibo.content内容
         */
        private void parseAndBind(List<Element> contentList, final int position) {

            // An empty or null content list clears the content views and returns.
            if (contentList == null || contentList.size() <= 0) {
                imgContainer.removeAllViews();
                content.setVisibility(View.GONE);
                tagContainer.clearTags();
                location.setVisibility(View.GONE);
                return;
            }

            // One pass sorts elements by their Type string. For "txt" and "loc", only the last
            // element of that type is kept, while images, mentions and tags pile up in order.
            // Element types not listed here are ignored.
            String text = null;
            List<Image> imgList = null;
            List<At> atList = null;
            List<Tag> tagList = null;
            Location loc = null;
            for (Element e : contentList) {
                switch (e.Type) {
                    case "txt":
                        text = e.getSource();
                        break;
                    case "img":
                        if (imgList == null) {
                            imgList = new ArrayList<>();
                        }
                        imgList.add((Image) e);
                        break;
                    case "at":
                        if (atList == null) {
                            atList = new ArrayList<>();
                        }
                        atList.add((At) e);
                        break;
                    case "tag":
                        if (tagList == null) {
                            tagList = new ArrayList<>();
                        }
                        tagList.add((Tag) e);
                        break;
                    case "loc":
                        loc = (Location) e;
                        break;
                }
            }
            // Cleared unconditionally so a recycled row's images disappear even when this post has
            // none.
            imgContainer.removeAllViews();
            if (imgList != null && imgList.size() > 0) {
                ArrayList<PhotoInfo> photoInfos = new ArrayList<>(imgList.size());
                for (Image image : imgList) {
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.setPhotoPath(image.getSource());
                    photoInfo.setHeight(image.getHeight());
                    photoInfo.setWidth(image.getWidth());
                    photoInfos.add(photoInfo);
                }
                onImageLayout(photoInfos, imgContainer);
            }
            // Hidden by default and shown again only for non-empty text.
            content.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(text)) {
                SpannableString spannable = new SpannableString(text);
                if (atList != null && atList.size() > 0) {
                    String temp;
                    Pattern p;
                    Matcher m;
                    for (At atElement : atList) {
                        //对格式化@蓝块设置点击事件
                        temp = String.format("@%s@", atElement.getSource());
                        // Pattern.quote makes the name match literally, so regex characters in a
                        // name cannot break it; only the first occurrence is spanned, e.g. in "hi
                        // @Ann@ and @Ann@" just the first.
                        p = Pattern.compile(Pattern.quote(temp));
                        m = p.matcher(text);
                        if (m.find()) {
                            // The span covers both @ delimiters and carries the mentioned user's
                            // id.
                            spannable.setSpan(new AtReplaceClickSpan(atElement.getUserId()), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                // The shared collapse map and this position go in with the text, so the expanded
                // or collapsed state is looked up per list position.
                content.setContent(spannable, mCollapsedStatus, position);
                content.setVisibility(View.VISIBLE);
            }
            // Old chips are cleared first because the row may be recycled.
            tagContainer.clearTags();
            if (tagList != null && tagList.size() > 0) {
                // The tag listener is installed only if mListener exists at bind time; the clicked
                // tag's text is stored on the chip's view tag so the listener can read it when it
                // receives ID_CLICK_TAG.
                if (mListener != null) {
                    tagContainer.setItemClickListener(new TagView.OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View v, String content) {
                            v.setTag(content);
                            if (mListener != null) {
                                mListener.handleItemClick(v, position, ID_CLICK_TAG);
                            }
                            return;
                        }
                    });
                }
                for (Tag tag : tagList) {
                    tagContainer.addTagView(tag.getSource(), TagView.TYPE_ITEM_CLICK);
                }
            }
            // Hidden by default and shown only when a location element was found.
            location.setVisibility(View.GONE);
            if (loc != null) {
                ((TextView) (location.findViewById(com.torletor.R.id.location_tv))).setText(loc.getSource());
                location.setVisibility(View.VISIBLE);
            }
        }

        private void setCommentAndLike(Weibo data) {
            commentCount.setText("" + data.getCommentCount());
            likeCount.setText("" + data.getLikeCount());
            // Only the values 1 and 0 are handled; any other value leaves the icon and activated
            // state as the row already had them.
            if (data.getIsLiked() == 1) {
                likeIcon.setImageResource(com.torletor.R.drawable.ic_favour_act);
                likeCount.setActivated(true);
            } else if (data.getIsLiked() == 0) {
                likeIcon.setImageResource(com.torletor.R.drawable.ic_favour_nor);
                likeCount.setActivated(false);
            }
        }

        private void setNicknameAndAvatar(Weibo data, int position) {
            // An empty or null avatar URL falls back to the bundled default avatar, so a recycled
            // row does not keep the previous image.
            if (TextUtils.isEmpty(data.getOwnerAvatar())) {
                GlideUtil.displayDefaultImage(com.torletor.R.drawable.ic_default_avatar, avatar);
            } else {
                GlideUtil.displayAvatar(data.getOwnerAvatar(), avatar);
            }
            nickname.setText(data.getOwnerName());
        }

        private void setStateTime(Weibo data) {
            // The time text is written when a create time is present, and cleared otherwise.
            if (!TextUtils.isEmpty(data.getCreateTime())) {
                time.setText(TimeUtils.convertTime(data.getCreateTime()));
            } else {
                time.setText(null);
            }
        }

        @Override
        public void unbindData() {

        }

        @Override
        public void bindData(Weibo data, int position) {
            mPosition = position;
            mData = data;
            // A positive id counts as sent; a non-positive id goes to the local branch only for a
            // LocalWeibo, and any other Weibo renders as sent.
            boolean isSend = data.getId() > 0;
            if (!isSend && LocalWeibo.class.isInstance(data)) {
                onLocalWeibo(data, position);
            } else {
                onWeibo(data, position);
            }
        }

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            // For unsent posts, comment, like, share and whole-row clicks are dropped; avatar,
            // delete, resend and progress clicks still reach mListener, when one is set, with the
            // clicked view's id.
            boolean isSend = mData.getId() > 0;
            if (vId == com.torletor.R.id.comment_ll ||
                    vId == com.torletor.R.id.like_ll ||
                    vId == com.torletor.R.id.share_ll ||
                    vId == com.torletor.R.id.item_ll) {
                if (!isSend) {
                    return;
                }
            }
            if (mListener != null) {
                mListener.handleItemClick(v, mPosition, v.getId());
            }
        }
    }
}
