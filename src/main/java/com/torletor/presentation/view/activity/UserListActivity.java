/*
 * Shows a list of users for one of four list types. A tap either opens that user's home page or,
 * in select mode, returns the tapped User to the caller. onCreate reads the type, title and select
 * flag from the Intent, sets up a non-paging XListView with a FriendAdapter, and then initUsers
 * starts the load for that type. Loaders call onLoadUserSuccess or onLoadUserFail from any thread.
 * Both end in updateUsers, which posts to the UI thread to replace the adapter contents, toggle
 * the empty panel and hide the loading indicator.
 */
package com.torletor.presentation.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dortera.transo.ThreadExecutor;
import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.adapter.chat.FriendAdapter;
import com.torletor.presentation.view.widget.EmptyPanel;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.UserCenter;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.List;

public class UserListActivity extends ActionBarActivityBase implements ItemClickListener {
    /**
     * Values for the "data" extra; onCreate uses TYPE_FRIENDS when the extra is absent.
     */
    public static final int TYPE_FRIENDS=1;
    public static final int TYPE_GROUPS=2;
    public static final int TYPE_FANS=3;
    public static final int TYPE_FOLLOWS=4;//关注的人

    private String mUserId;
    private int mType;

    private XListView mListView;
    private FriendAdapter mAdapter=new FriendAdapter();

    private String mTitle;
    /**
     * Select mode, read from the "bool" extra; when set, item clicks return the user instead of
     * navigating.
     */
    private boolean mSelect;

    @Override
    protected IViewModel getViewModel(){
        return null;
    }

    private void initFans(){

    }
    private void initFollows(){

    }
    private void initGroups(){
        // Groups are read on a ThreadExecutor thread, so the result reaches the UI only through
        // updateUsers posting to the UI thread.
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<User> users=SocialContext.getInstance().getGroups();
                onLoadUserSuccess(users);
            }
        });
    }
    private void initFriends(){
        UserCenter.getInstance().getFriends(new ICallback<List<String>>(){
            @Override
            public void onSuccess(List<String> ids){
                // A null or empty id list skips the second request and goes straight to the empty
                // panel.
                if(ids==null||ids.size()<=0){
                    onLoadUserSuccess(null);
                }else{
                    // Second step: resolves the friend ids to User objects. A failure in either
                    // step ends in the same empty result.
                    UserCenter.getInstance().getUserList(ids, "user", false, new ICallback<List<User>>(){
                        @Override
                        public void onSuccess(List<User> users){
                            onLoadUserSuccess(users);
                        }

                        @Override
                        public void onFail(Throwable error){
                            onLoadUserFail(error);
                        }
                    });
                }
            }

            @Override
            public void onFail(Throwable error){
                onLoadUserFail(error);
            }
        },false);
    }

    private void initUsers(){
        String empty;
        // The loading indicator shows before the request starts and is hidden by updateUsers when
        // the result arrives.
        showLoading();
        // Any type not matched below, including TYPE_FRIENDS, loads friends.
        switch(mType){
            case TYPE_GROUPS:
                empty="群组";
                initGroups();
                break;
            case TYPE_FANS:
                empty="粉丝";
                initFans();
                break;
            case TYPE_FOLLOWS:
                empty="关注的人";
                initFollows();
                break;
            default:
                empty="好友";
                initFriends();
                break;
        }
        EmptyPanel emptyPanel=(EmptyPanel)findViewById(R.id.EmptyPanel);
        // The same label feeds both the empty tip and, when no "title" extra was given, the action
        // bar title. For example, TYPE_GROUPS with no title shows 群组 as the title and 暂无群组 as the
        // empty tip.
        emptyPanel.setEmptyTips("暂无"+empty);
        mActionBar.setTitle(mTitle!=null?mTitle:empty);
    }

    /**
     * The error is dropped, so a failure looks to the user like an empty list.
     */
    private void onLoadUserFail(Throwable error){
        updateUsers(null);
    }
    private void onLoadUserSuccess(List<User> users){
        updateUsers(users);
    }
    @Override
    public void handleItemClick(View v, int position, int id){
        // The position indexes the adapter's current contents, which updateUsers replaces whole on
        // each load.
        User user=mAdapter.get(position);
        if(mSelect){//选择
            Intent intent=new Intent();
            intent.putExtra("data",user);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            SocialNavigator.getInstance().goUserHome(this, user.getId());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userlist);

        Intent intent=getIntent();
        mUserId=intent.getStringExtra("id");
        mType=intent.getIntExtra("data",TYPE_FRIENDS);
        mTitle=intent.getStringExtra("title");
        mSelect=intent.getBooleanExtra("bool",false);

        mListView=(XListView)findViewById(R.id.ListView);
        // Pull-to-refresh and load-more are both off, so each type loads its full list once.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(this);

        initUsers();
    }
    protected void checkEmpty(){
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                // checkEmpty is called from the UI runnable in updateUsers, where runOnUiThread
                // runs this check at once. It therefore sees the adapter after the new users were
                // added.
                boolean empty=mAdapter==null||mAdapter.getCount()==0;
                showView(R.id.EmptyPanel, empty);
                if(empty){
                    mListView.setPullLoadEnableStrictly(false);
                }
            }
        });
    }
    protected void updateUsers(final List<User> users){
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                // Clearing first makes each load replace the list; a null list leaves it empty.
                mAdapter.removeAll();

                if(users!=null){
                    mAdapter.add(users);
                }
                mAdapter.notifyDataSetChanged();
                checkEmpty();
                hideLoading();
            }
        });
    }
}
