/*
 * Shows the current user's achievements in a list and opens a match record when a row is tapped.
 * onCreate binds the list to one long-lived adapter and then asks AchievementVM for the current
 * user's data. Results come back through onExecuteSuccess and onExecuteFail. A
 * TASK_GET_ACHIEVEMNET success replaces the adapter's rows and refreshes them. After that result
 * or any failure, the empty panel is shown or hidden to match the adapter's row count.
 */
package com.pelvovio.presentation.view.activity.own;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvovio.R;
import com.pelvovio.data.bean.others.Achievement;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.AchievementAdapter;
import com.pelvovio.presentation.viewmodel.AchievementVM;
import com.torletor.SocialContext;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.List;

/**
 * 成就
 */
public class AchievementActivity extends ActionBarActivity implements AchievementVM.AchievemnetObeserver {
    private static final String TAG = "AchievementActivity";
    private AchievementVM mViewModel;
    private ListView listView;
    private AchievementAdapter adapter = new AchievementAdapter();

    /**
     * Shows the empty panel only when the adapter has no rows. It goes through runOnUiThread so
     * the view change happens on the UI thread, whichever thread the view-model callback arrives
     * on.
     */
    private void checkEmpty() {
        runOnUiThread(new Runnable() {
            public void run() {
                boolean empty = (adapter == null || adapter.getCount() == 0);
                showView(R.id.EmptyPanel, empty);
            }
        });

    }

    private void initView() {
        listView = (ListView) findViewById(R.id.achieve_listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the adapter directly, and the item is cast to
                // Achievement, so the adapter must hold only Achievement objects.
                PBNavigator.getInstance().goMatchRecordDetail(AchievementActivity.this, ((Achievement)adapter.get(position)).getMatch_id());
            }
        });
        // The adapter is attached before any request starts, so a later setData plus
        // notifyDataSetChanged is enough to redraw the list.
        listView.setAdapter(adapter);
    }

    public static void startActivity(Context context) {
        Intent it = new Intent(context, AchievementActivity.class);
        context.startActivity(it);
    }

    @Override
    public void onExecuteFail(int requestId, Throwable e) {
        hideLoading();
        showError(e);
        checkEmpty();
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void onStartExecuting(int requestId) {

    }

    @Override
    public void onExecuteSuccess(int requestId, Object... args) {
        hideLoading();
        // Only TASK_GET_ACHIEVEMNET refreshes the list; other request ids just dismiss the loading
        // indicator.
        if (TASK_GET_ACHIEVEMNET == requestId) {
            // A null list leaves the previous rows in place, but checkEmpty still runs, so the
            // panel reflects whatever the adapter holds.
            if (args != null && args[0] != null) {
                List<Achievement> items = (List<Achievement>) args[0];
                adapter.setData(items);
                adapter.notifyDataSetChanged();
            }
            checkEmpty();
        }
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achieve);
        initView();
        // initView runs first so the list and adapter exist before the view model can deliver a
        // result.
        initViewModel();
    }

    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getString(R.string.achievement_title));
    }

    /**
     * An existing view model is reused. Every call still shows the loading indicator and fetches
     * again for the current user id.
     */
    protected void initViewModel() {
        if (mViewModel == null) {
            mViewModel = new AchievementVM(this);
        }
        showLoading();
        String userId = SocialContext.getInstance().getCurrentUserId();
        mViewModel.getInfo(userId);
    }
}
