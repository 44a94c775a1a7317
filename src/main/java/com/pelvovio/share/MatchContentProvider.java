/*
 * Builds share content for one match. The constructor fills the inherited ShareContext with four
 * things: a text giving the planned start and end times and the venue, a title, the home badge as
 * the image, and a public detail URL keyed by the match id. Games and other matches differ only in
 * the title and in whether a rule segment is appended to the text.
 */
package com.pelvovio.share;

import android.text.TextUtils;

import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.torletor.data.bean.ShareContext;
import com.torletor.data.share.BaseShareProvider;
import com.torletor.utils.DataUtils;

public class MatchContentProvider extends BaseShareProvider {
    public MatchContentProvider(TeamMatch match){
        ShareContext shareContext = getShareContent();
        StringBuilder content = new StringBuilder();
        // The text reads "time: start-end, venue: site". The game branch below appends a third
        // "rule" segment after another full-width comma.
        content.append("时间：")
                .append(ConvertUtil.convertFullTime(match.getPlanStartTime()))
                .append("-")
                .append(ConvertUtil.convertFullTime(match.getPlanEndTime()))
                .append("，")
                .append("地点：")
                .append(match.getSiteName());

        // Games get "Home VS Away" as the title. Other matches use the tag, followed by " ● " and
        // the name only when the name is non-empty, so an empty or null name yields just the tag.
        if (match.isGame()){
            shareContext.setTitle(match.getHomeName() + " VS " + match.getAwayName());
            content.append("，")
                    .append("赛制：")
                    .append(ConvertUtil.getGameRule(RuntimeContext.getAppContext(), match.getGameRule()));
        }else {
            shareContext.setTitle(match.getTag() + (TextUtils.isEmpty(match.getName()) ? "" : " ● " + match.getName()));
        }

        shareContext.setText(content.toString());
        shareContext.setImage(match.getHomeBadge());
        // Both branches use the /game/detail path with the match id.
        shareContext.setUrl(DataUtils.createCommonPublicUri("/game/detail", match.getId()));
    }
}
