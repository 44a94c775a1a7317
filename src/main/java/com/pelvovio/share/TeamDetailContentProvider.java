/*
 * Fills the inherited ShareContext for a team with its badge as the image, a public team detail
 * URL, a prefixed name as the title, and its introduction as the text.
 */
package com.pelvovio.share;

import android.text.TextUtils;

import com.pelvovio.data.bean.team.Team;
import com.torletor.data.share.BaseShareProvider;
import com.torletor.utils.DataUtils;

public class TeamDetailContentProvider extends BaseShareProvider {
    public TeamDetailContentProvider(Team team){
        getShareContent().setImage(team.getBadge());
        getShareContent().setUrl(DataUtils.createCommonPublicUri("/team/detail", team.getId()));
        getShareContent().setTitle("映像球队：" + team.getName());
        // A null or empty introduction falls back to a fixed invitation text, so the share text is
        // never empty.
        getShareContent().setText(TextUtils.isEmpty(team.getIntroduction()) ? "快来加入吧，让你拥有更精彩的球员生涯！" : team.getIntroduction());
    }
}
