package com.pelvovio;

import android.content.Intent;
import android.net.Uri;

import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.presentation.view.activity.team.TeamDetailActivityNew;
import com.pelvovio.utils.VersionHelper;
import com.torletor.utils.DataUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;

/**
 * A web link of the app (as its codes and shares make them) opened while it runs: UriGateActivity (the manifest's VIEW filter) opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UriGateTest {
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void teamLinkOpensTheTeam() throws Exception {
        new VersionHelper().saveVersion(host.boot());
        host.launch();
        host.follow(HomeActivity.class);
        host.show(new Intent(Intent.ACTION_VIEW, Uri.parse(DataUtils.createCommonPublicUri("/team/detail", "t2001"))));
        TeamDetailActivityNew team = host.follow(TeamDetailActivityNew.class);
        assertEquals("t2001", team.getIntent().getData().getQueryParameter("team_id"));
    }
}
