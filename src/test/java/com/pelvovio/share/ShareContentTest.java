/*
 * Builds share content straight from plain beans with three providers, with no screen involved. It
 * checks each title prefix plus name, the text, and the detail link. Expected links come from the
 * same DataUtils.createCommonPublicUri helper with a path and an id, so the test follows whatever
 * host that helper uses.
 */
package com.pelvovio.share;

import android.app.Application;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.data.bean.team.Team;
import com.torletor.data.bean.ShareContext;
import com.torletor.utils.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareContentTest {

    @Test
    public void aTeamSharesItsPageAndIntroduction() {
        Team team = new Team();
        team.setId("t9");
        team.setName("红队");
        team.setBadge("http://img/badge.png");
        ShareContext content = new TeamDetailContentProvider(team).getShareContent();
        // With no introduction set, the text falls back to the fixed invitation line checked next.
        assertEquals("映像球队：红队", content.getTitle());
        assertEquals(DataUtils.createCommonPublicUri("/team/detail", "t9"), content.getUrl());
        assertEquals("快来加入吧，让你拥有更精彩的球员生涯！", content.getText());

        // Once the team has an introduction, a fresh provider on the same bean uses it as the text
        // in place of the fallback.
        team.setIntroduction("周末踢球");
        assertEquals("周末踢球", new TeamDetailContentProvider(team).getShareContent().getText());
    }

    @Test
    public void aSiteAndAnActivityShareTheirPages() {
        Site site = new Site();
        site.setId(5);
        site.setName("天府球场");
        ShareContext content = new SiteShareProvider(site).getShareContent();
        assertEquals("映像球场：天府球场", content.getTitle());
        // The int id 5 appears in the link as the string "5".
        assertEquals(DataUtils.createCommonPublicUri("/site/detail", "5"), content.getUrl());

        TeamMatch match = new TeamMatch();
        match.setId("g1");
        match.setType(TeamMatch.TYPE_DRILL);
        match.setTag("训练");
        match.setName("周末");
        match.setSiteName("天府球场");
        content = new MatchContentProvider(match).getShareContent();
        // For this drill-type match, the title joins tag and name with a bullet, and the text ends
        // with a line naming the site.
        assertEquals("训练 ● 周末", content.getTitle());
        assertTrue(content.getText().endsWith("地点：天府球场"));
        assertEquals(DataUtils.createCommonPublicUri("/game/detail", "g1"), content.getUrl());
    }
}
