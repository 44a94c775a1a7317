/*
 * Drives the chat screen's media paths: a gallery picture handed to onHandlerSuccess, and a voice
 * clip recorded by pressing and releasing the voice button. The success cases point uploads at the
 * stub server and wait for a sent message whose content holds the server's files/ address. The
 * failure cases either point uploads at a port where nothing answers and wait for the failure
 * toast, or make the recorder throw and check that nothing is uploaded. Reflection reaches private
 * fields of the touch listener and of the activity to read or replace the recorder and the view
 * model.
 */
package com.torletor.presentation.view.activity.chat;

import com.pelvovio.AppHost;
import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dortera.transo.chat.ChatMessage;
import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.presentation.view.handler.RecorderHandler;
import com.torletor.presentation.viewmodel.chat.ChatActivityModel;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatActivityMediaTest extends SocialScreenTest {

    /** The first message of the open chat that the backend confirmed and whose content holds the text. */
    private static ChatMessage sent(ListView history, String content) {
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            Object item = history.getAdapter().getItem(i);
            if (item instanceof ChatMessage && ((ChatMessage) item).getStatus() == ChatMessage.STATUS_SENT
                    && String.valueOf(((ChatMessage) item).getMessage()).contains(content)) {
                return (ChatMessage) item;
            }
        }
        return null;
    }


    @Test
    public void aPictureFromTheGalleryIsUploadedAndSent() throws Exception {
        // Uploads from this test go to the stub server, so the address in the sent message starts
        // with its base.
        AppHost.uploadTo(app, server.httpBase());
        File picture = AppHost.picture(app, "goal.png");
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoPath(picture.getAbsolutePath());

        SocialNavigator.getInstance().goChat(app, "u1002");
        ChatActivity screen = openStarted();
        screen.onHandlerSuccess(1, Collections.singletonList(photo)); // as the gallery hands back the chosen picture
        final ListView history = (ListView) screen.findViewById(R.id.chat_show_lv);
        // Uploaded files are served under files/, so this prefix marks a message that carries an
        // uploaded file's address.
        final String files = server.httpBase() + "files/";
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent(history, files) != null;
            }
        });
    }

    @Test
    public void aPictureWhoseUploadFailsIsReportedAsNotSent() throws Exception {
        AppHost.uploadTo(app, "http://127.0.0.1:1/"); // no upload service answers there
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoPath(AppHost.picture(app, "goal.png").getAbsolutePath());

        SocialNavigator.getInstance().goChat(app, "u1002");
        ChatActivity screen = openStarted();
        screen.onHandlerSuccess(1, Collections.singletonList(photo));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends only when this failure text is the latest toast shown.
                return "消息发送失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aVoiceHeldForTwoSecondsIsUploadedAndSent() throws Exception {
        AppHost.uploadTo(app, server.httpBase());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SocialNavigator.getInstance().goChat(app, "u1002");
        ChatActivity screen = openStarted();
        ((CheckBox) screen.findViewById(R.id.voice_cb)).setChecked(true);
        View voice = screen.findViewById(R.id.chat_voice_btn);
        // Both touch events share the down time t; the 2100 ms idle and the release at t + 2100
        // make the hold just over two seconds.
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The microphone: Robolectric's MediaRecorder writes nothing, so the recording is put in the file it was given.
        Field recorder = shadowOf(voice).getOnTouchListener().getClass().getDeclaredField("recordHandler");
        recorder.setAccessible(true);
        // The file path the recorder was given is read from the listener's recordHandler field,
        // and a short AMR header is written there so the upload has a non-empty file.
        FileOutputStream record = new FileOutputStream(((RecorderHandler) recorder.get(shadowOf(voice).getOnTouchListener())).getFilePath());
        record.write("#!AMR\n".getBytes("UTF-8"));
        record.close();
        // Advancing the main looper by 2100 ms runs whatever the press posted during the hold
        // before the release arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 10, 10, 0));

        final ListView history = (ListView) screen.findViewById(R.id.chat_show_lv);
        final String files = server.httpBase() + "files/";
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent(history, files) != null;
            }
        });
        // The 2100 ms hold must show up as duration=2 in the audio tag at the start of the sent
        // message.
        assertTrue(sent(history, files).getMessage().startsWith("[audio duration=2]"));
    }

    @Test
    public void aVoiceWhoseRecorderFailsToStartIsNotUploaded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SocialNavigator.getInstance().goChat(app, "u1002");
        ChatActivity screen = openStarted();
        ((CheckBox) screen.findViewById(R.id.voice_cb)).setChecked(true);
        View voice = screen.findViewById(R.id.chat_voice_btn);
        Object touch = shadowOf(voice).getOnTouchListener();
        Field recorder = touch.getClass().getDeclaredField("recordHandler");
        recorder.setAccessible(true);
        // Replaces the listener's recorder with one whose startRecord throws, as it would if the
        // microphone could not be opened.
        recorder.set(touch, new RecorderHandler(screen) {
            @Override
            public void startRecord() {
                throw new IllegalStateException("prepare() failed"); // the microphone cannot be opened
            }
        });
        final List<String> uploads = new ArrayList<String>();
        Field model = ChatActivity.class.getDeclaredField("mViewModel");
        model.setAccessible(true);
        // Replaces the activity's mViewModel with one whose upLoadAudio only records the path, so
        // any upload attempt is counted without a network call.
        model.set(screen, new ChatActivityModel(screen, "u1002", "user") {
            @Override
            public void upLoadAudio(String voicePath, int dur) {
                uploads.add(voicePath);
            }
        });
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 10, 10, 0));
        // An empty list means the failed start led to no upload, even after a full two-second
        // hold.
        assertTrue(uploads.isEmpty());
    }
}
