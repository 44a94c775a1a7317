/*
 * Renders team albums as a timeline of rows, each with a date-and-weekday label, an image grid,
 * and an arrow shown only on albums the current user created. The grid width and the user id are
 * computed on the first bind and reused for every later row. When an album carries its resource
 * array, the grid is filled with those paths. When it carries only a count, the grid gets that
 * many path-less entries. Arrow taps go to the base adapter's listener with the row position.
 */
package com.pelvovio.presentation.view.adapter.team;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.pelvovio.R;
import com.pelvovio.data.bean.resource.Resource;
import com.pelvovio.data.bean.team.album.Album;
import com.torletor.SocialContext;
import com.torletor.utils.DimenUtil;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.view.WeiboViewUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends AbstractAdapter<Album> {

    /**
     * Pixel width available to the image grid; null until the first getView call fills it in.
     */
    private Integer outWid;

    /**
     * Id of the signed-in user, read at the same moment as the grid width and compared with each
     * album's creator.
     */
    private String loginId;

    private final int COLUMN_NUM = 3;

    public class ViewHolder {
        private View mLineTop;
        private TextView mTimeTv;//显示 日期
        private LinearLayout mImgLL;//显示 图集
        private RelativeLayout mArrow;//显示箭头

        public ViewHolder(View view) {
            mLineTop = view.findViewById(R.id.above_point_line);
            mTimeTv = (TextView) view.findViewById(R.id.time_hint);
            mImgLL = (LinearLayout) view.findViewById(R.id.show_album_ll);
            mArrow = (RelativeLayout) view.findViewById(R.id.arrow_rl);
        }
    }

    /**
     * Linear scan over the list that returns the first album whose id matches. It returns null for
     * a null or empty id, or when nothing matches.
     */
    public Album getById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (int i = 0, j = getCount(); i < j; i++) {
            Album album = get(i);
            if (TextUtils.equals(id, album.getId())) {
                return album;
            }
        }
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (outWid == null) {
            // Screen width minus the left column dimension and a 30dp margin, truncated to int.
            // For example, a 1080px screen with 150px and 90px dimensions gives 840.
            outWid = (int) (DimenUtil.getScreenWidth(parent.getContext()) - parent.getContext().getResources().getDimension(R.dimen.item_team_album_left_w) - parent.getContext().getResources().getDimension(R.dimen.common_margin_30_dp));
            loginId = SocialContext.getInstance().getCurrentUserId();
        }

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_team_album, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder =
                    (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so all view state set below is first put back to its default: top
        // line shown, arrow hidden, old grid removed, time cleared.
        holder.mLineTop.setVisibility(View.VISIBLE);
        holder.mArrow.setVisibility(View.GONE);
        holder.mImgLL.removeAllViews();
        holder.mTimeTv.setText(null);

        Album album = mList.get(position);

        // The first row hides the line above its point because no earlier item exists to connect
        // to.
        if (position == 0) {
            holder.mLineTop.setVisibility(View.GONE);
        }

        if (TextUtils.equals(loginId, album.getCreator())) {
            holder.mArrow.setVisibility(View.VISIBLE);
        }

        String timeStr = TimeUtils.convertToDateAndWeek(album.getCreateTime());
        holder.mTimeTv.setText(timeStr);


        // The resource array takes precedence, and the count is used only when the array is null.
        // An empty array still calls createOtherImageLayout with a count of zero.
        if (album.getResourceInfos() != null) {
            View showImgLayout =
                    WeiboViewUtil.createOtherImageLayout(parent.getContext(),
                            outWid,
                            album.getResourceInfos().length, COLUMN_NUM, true);

            holder.mImgLL.addView(showImgLayout);

            List<PhotoInfo> photoInfoList = new ArrayList<>();
            Resource[]
                    resources = album.getResourceInfos();
            for (Resource resource : resources) {
                // Null entries are skipped, so the photo list can be shorter than the count the
                // grid was laid out for.
                if (resource != null) {
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.setPhotoPath(resource.getContent());
                    photoInfoList.add(photoInfo);
                }
            }

            WeiboViewUtil.onLoadImages(photoInfoList, holder.mImgLL, true);
        } else {
            if (album.getResourceCount() > 0) {
                View showImgLayout = WeiboViewUtil.createOtherImageLayout(parent.getContext(),
                        outWid,
                        album.getResourceCount(), COLUMN_NUM, true);

                holder.mImgLL.addView(showImgLayout);
                List<PhotoInfo> photoInfoList = new ArrayList<>();
                // These entries carry no photo path; only the number of images is known here.
                for (int i = 0; i < album.getResourceCount(); i++) {
                    PhotoInfo info = new PhotoInfo();
                    photoInfoList.add(info);
                }
                WeiboViewUtil.onLoadImages(photoInfoList, holder.mImgLL, true);
            }
        }

        holder.mArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.handleItemClick(v, position, v.getId());
                }
            }
        });

        return convertView;
    }
}
