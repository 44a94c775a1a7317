/*
 * Drives profile completion. The info screen takes an avatar and a nickname, then a position
 * picker and a shirt-number screen follow, and the flow ends on home. One test walks album pick,
 * crop, upload and both later steps, then reads the stored user. Another hands a saved crop back
 * through the state bundle. The last checks that each step refuses empty input.
 */
package com.pelvovio.presentation.view.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pelvovio.AppHost;
import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.telnevan.model.HZHMap;
import com.torletor.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PerfectInfoActivityTest extends MiscScreenTest {

    /** The profile completion as SwitchHomeHelper opens it for a user with no shirt number. */
    private PerfectInfoActivity open(String avatar) throws Exception {
        // Starts with the given avatar, or none for null, and a preset nickname, then takes the
        // started screen.
        PerfectInfoActivity.startActivity(caller(), avatar, "张伟");
        return openStarted();
    }

    @Test
    public void anAvatarFromTheAlbumANicknameAPositionAndAShirtNumberCompleteTheProfileAndGoHome() throws Exception {
        AppHost.uploadTo(app, server.httpBase());
        PerfectInfoActivity info = open(null);
        info.findViewById(R.id.avatar).performClick();
        // The album option sits in the dialog the avatar tap opens.
        clickInDialog(R.id.pop_getPic_album_tv);
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        // The album returns a file uri to a test picture, and the screen answers it by asking for
        // a crop.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppHost.picture(app, "me.png"))));
        // the crop writes its picture to the file behind the content uri it was given
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop target is a content uri and not a file uri.
        assertEquals("content", out.getScheme());
        // Moving the picture to the temp-root file named by the uri's last segment writes the
        // cropped result where the screen will look for it.
        AppHost.picture(app, "me.png").renameTo(new File(FileUtil.getTempRoot(), out.getLastPathSegment()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        type(info, R.id.nic_input, "张大伟");
        info.findViewById(R.id.next_btn).performClick();
        waitForFinish(info);
        SelectGamePositionActivity position = openStarted();
        // Two positions are picked, so the stored value holds both.
        position.findViewById(R.id.forward).performClick();
        position.findViewById(R.id.midfield).performClick();
        // The title's right button saves the picked positions.
        position.findViewById(R.id.TV_Right).performClick();
        waitForFinish(position);
        SelectShirtNumActivity number = openStarted();
        type(number, R.id.number_et, "7");
        number.findViewById(R.id.start_btn).performClick();
        waitForFinish(number);
        // The last step hands off to home.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        HZHMap me = server.db.byId("users", "u1001");
        // The two picks are stored as one comma-joined value.
        assertEquals("前锋,中场", me.getString("position"));
        assertEquals("张大伟", me.getString("nickName"));
        assertTrue(me.getString("avatar").startsWith(server.httpBase() + "files/"));
        // Typing 7 stores 07, so the number is saved with two digits.
        assertEquals("07", me.getString("jersey_no"));
    }

    @Test
    public void aCroppedAvatarStaysChosenWhenTheScreenIsRecreated() throws Exception {
        AppHost.uploadTo(app, server.httpBase());
        PerfectInfoActivity.startActivity(caller(), null, "张伟");
        Bundle saved = new Bundle(); // the state the screen saved with its written crop, as Android hands it back
        // The saved entry is the test picture, playing the crop written before the screen was
        // recreated.
        saved.putSerializable("cropPhoto", AppHost.picture(app, "me.png"));
        // setup with the bundle gives the saved state to the screen's create and restore steps.
        PerfectInfoActivity info = Robolectric.buildActivity(PerfectInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup(saved).get();
        info.findViewById(R.id.next_btn).performClick();
        waitForFinish(info);
        // The avatar comes from the restored crop alone, since nothing was picked in this run.
        assertTrue(server.db.byId("users", "u1001").getString("avatar").startsWith(server.httpBase() + "files/"));
    }

    @Test
    public void eachStepRefusesAnEmptyChoice() throws Exception {
        PerfectInfoActivity info = open(null);
        type(info, R.id.nic_input, "张大伟");
        info.findViewById(R.id.next_btn).performClick();
        // With a nickname but no avatar, the screen asks for the avatar first.
        waitForToast(info.getString(R.string.prefect_info_avatar_first));
        // With an avatar given, a one-character nickname is refused.
        info = open(server.httpBase() + "files/avatar.png");
        type(info, R.id.nic_input, "张");
        info.findViewById(R.id.next_btn).performClick();
        waitForToast(info.getString(R.string.edit_not_input_nic));

        // Opens the number screen in FIRST_LOGIN mode with an empty extra.
        SelectShirtNumActivity.startActivity(caller(), SelectShirtNumActivity.FIRST_LOGIN, "");
        SelectShirtNumActivity number = openStarted();
        type(number, R.id.number_et, "");
        number.findViewById(R.id.start_btn).performClick();
        // An empty shirt number is refused.
        waitForToast("请输入您喜欢的球衣号");
    }
}
