package com.torletor.zz;

import android.app.Application;
import com.dortera.transo.TransoContext;
import com.dortera.transo.model.HZHData;

import com.torletor.data.bean.user.UserIndexArray;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.SocialScreenTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZzProbeTest extends SocialScreenTest {
    @Test
    public void probe() throws Exception {
        final Object[] done = new Object[1];
        SocialHttpGate.getInstance().followUser("u1002", 1, new ICallback<com.torletor.data.bean.social.Attention>() {
            public void onSuccess(com.torletor.data.bean.social.Attention a) { done[0] = true; }
            public void onFail(Throwable e) { done[0] = e; }
        });
        waitFor(new Callable<Boolean>() { public Boolean call() { return done[0] != null; } });
        for (final boolean force : new boolean[]{true, false}) {
            final Object[] r = new Object[1];
            SocialHttpGate.getInstance().getAttentions("u1001", force, new ICallback<UserIndexArray>() {
                public void onSuccess(UserIndexArray a) { r[0] = a; }
                public void onFail(Throwable e) { r[0] = e; }
            });
            waitFor(new Callable<Boolean>() { public Boolean call() { return r[0] != null; } });
            HZHData d0 = new HZHData(); d0.put("userId", "u1001");
            Object resp0 = TransoContext.getInstance().getUserAgent().getFollows(d0, force).get().getData();
            System.out.println("PROBE raw0 " + resp0.getClass() + " " + resp0); System.out.println("PROBE force=" + force + " " + (r[0] instanceof UserIndexArray ? Arrays.toString(((UserIndexArray) r[0]).getResult()) : r[0]));
            if (r[0] instanceof UserIndexArray && ((UserIndexArray) r[0]).getResult() != null) for (String s : ((UserIndexArray) r[0]).getResult()) System.out.println("PROBE elem " + (s == null ? "null" : s.getClass() + " " + s.length()));
            HZHData d = new HZHData(); d.put("userId", "u1001");
            Object resp = TransoContext.getInstance().getUserAgent().getFollows(d, false).get().getData();
            System.out.println("PROBE raw " + resp.getClass() + " " + resp);
        }
    }
}
