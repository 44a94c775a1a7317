package com.torletor.presentation.view.activity.chat;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortera.transo.ICallback;
import com.dortera.transo.TransoContext;
import com.dortera.transo.chat.ChatMessage;
import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentMessageActivityTest extends SocialScreenTest {

    @Test
    public void aChatIsListedWithThePartnersNameAndTheLastText() throws Exception {
        final Object[] sent = new Object[1];
        TransoContext.getInstance().getChatManager().sendMessage(ChatMessage.TYPE_TEXT, "周六踢球吗", "u1002", new ICallback<ChatMessage>() {
            public void onSucceed(ChatMessage result) { sent[0] = result; }
            public void onFailed(Throwable t, Object attach) { sent[0] = t; }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent[0] != null;
            }
        });

        SocialNavigator.getInstance().goRecentMessage(app);
        RecentMessageActivity screen = openStarted();
        final ListView sessions = (ListView) screen.findViewById(R.id.content_lv);
        final View[] row = new View[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (sessions.getAdapter().getCount() <= sessions.getHeaderViewsCount()) {
                    return false;
                }
                row[0] = sessions.getAdapter().getView(sessions.getHeaderViewsCount(), null, sessions);
                return "李强".equals(((TextView) row[0].findViewById(R.id.nicName)).getText().toString());
            }
        });
        assertEquals("周六踢球吗", ((TextView) row[0].findViewById(R.id.content_tv)).getText().toString());
    }
}
