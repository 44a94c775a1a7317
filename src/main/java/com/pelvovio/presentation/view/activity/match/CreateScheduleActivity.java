/*
 * Lets the user fill in and submit a new schedule entry, either an appointment (type 1) or a
 * match, drill or activity. The creation fragments are shown in a ViewPager with tabs and read and
 * write shared state through the ParamProvider methods implemented here (home team, param, site).
 * Pressing the right action-bar text validates the current page, fills in the area code and
 * coordinates from the current region when they are missing, uploads any poster images still
 * needed, and then asks CreateMatchModel to create the entry. The model reports back through the
 * IObserver callbacks, which show or hide loading, open the created item's detail screen and close
 * this screen.
 */
package com.pelvovio.presentation.view.activity.match;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.DaoAccess.TeamAccess;
import com.pelvovio.data.bean.appoint.AddAppointParam;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.fragment.match.BaseCreateScheduleFragment;
import com.pelvovio.presentation.view.fragment.match.CreateActivityFragment;
import com.pelvovio.presentation.view.fragment.match.CreateDrillFragment;
import com.pelvovio.presentation.view.fragment.match.CreateMatchFragment;
import com.pelvovio.presentation.viewmodel.match.CreateMatchModel;
import com.pelvovio.utils.UploadImageUtil;
import com.branebex.bean.FullRegion;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.FragmentUtils;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CreateScheduleActivity extends ActionBarActivityBase implements BaseCreateScheduleFragment.ParamProvider, CreateMatchModel.IObserver {

    private CreateMatchModel mModel;
    /**
     * Game type taken from the "type" extra; 1 selects the appointment flow and also becomes the
     * param's game type.
     */
    private int mType;
    private Team mHomeTeam;
    private CreateEditMatchParam mParam;
    private Site mSite;
    /**
     * True when the launching intent already carried a param, which limits the screen to a single
     * match page; it is kept across recreation under "bool".
     */
    private boolean mIsAcceptAppoint;

    private TabLayout mTab;
    private ViewPager mViewPager;

    private BaseCreateScheduleFragment[] mFragments;
    private BaseCreateScheduleFragment mCurrentFragment;
    /**
     * Index of the selected page; it is saved and restored so that onCreate can pick the same
     * fragment again.
     */
    private int mCurrentPage;

    /**
     * maps takes each poster path to its uploaded address, or to null when none is known yet. Only
     * the null entries are uploaded.
     */
    private void doUploadPoster(final CreateEditMatchParam param,final HashMap<String,String> maps){
        ArrayList<String> list = new ArrayList<>(maps.keySet());
        // Keys with a known address are dropped, so the list ends up holding only the paths still
        // to upload. For {a: x, b: null} the list becomes [b].
        for(Iterator<String> it = list.iterator();it.hasNext();){
            String path = maps.get(it.next());
            if(path!=null)it.remove();
        }
        // When nothing needs uploading, the poster is composed straight from the known addresses
        // and creation goes ahead.
        if(list.size() == 0){
            param.setPoster(DataUtils.composePoster(maps.values()));
            doCreate(param);
            return ;
        }

        UploadImageUtil.upLoadAlbum(list.toArray(new String[list.size()]), new UploadImageUtil.UploadImageCallBack() {
            @Override
            public void failed() {
                showToast("上传海报出错");
                hideLoading();
            }

            @Override
            public void success(Object... obj) {
                // The poster is composed from the upload result list alone; a result that cannot
                // be read as a list goes through the same failure path.
                try{
                    List<String> list = (List<String>) obj[0];
                    param.setPoster(DataUtils.composePoster(list));
                    doCreate(param);
                }catch (Exception e){
                    e.printStackTrace();
                    failed();
                }
            }
        });
    }

    /**
     * Shows loading, then either uploads the poster images or creates right away. For a poster
     * that splits into [a, b] with mUploadMap holding {a: x, c: y}, the map becomes {a: x, b:
     * null}, so only b is uploaded.
     */
    protected void checkUploadPoster(CreateEditMatchParam param){
        showLoading();

        String poster = param.getPoster();
        boolean emptyPoster = true;
        do{
            String[] splitPoster = DataUtils.splitPoster(poster);
            if(splitPoster!=null&&splitPoster.length>0){
                HashMap<String, String> map = mUploadMap;
                HashMap<String,String> tmp = new HashMap<>();
                for(int i=0;i<splitPoster.length;i++){
                    String netPath = splitPoster[i];
                    // Every path in the poster gets an entry, with null where no address has been
                    // recorded, so doUploadPoster knows which ones to send.
                    tmp.put(netPath,map.get(netPath));
                }

                // Replacing the contents instead of the reference drops entries for images no
                // longer in the poster while keeping the same map object.
                map.clear();
                map.putAll(tmp);

                if (map.size() > 0) {
                    emptyPoster = false;
                    doUploadPoster(param, map);
                }
            }
        }while (false);

        // Reached when the poster is empty or cannot be split, in which case creation runs without
        // any upload.
        if (emptyPoster) {
            doCreate(param);
        }
    }

    /**
     * Maps a poster image path to its uploaded address; checkUploadPoster trims it to the current
     * poster before each submit.
     */
    private HashMap<String,String> mUploadMap = new HashMap<>();
    /**
     * Type 1 creates an appointment and every other type creates a match. The success handler
     * casts TASK_CREATE_APPOINT results to Appointment and TASK_CREATE_MATCH results to TeamMatch.
     */
    protected void doCreate(CreateEditMatchParam param) {
        if(mType == 1) {
            AddAppointParam addMatchParam = mModel.createAppointParam(param);
            mModel.createAppoint(addMatchParam);
        } else {
            mModel.createMatch(param);
        }
    }

    @Override
    public Team getHomeTeam() {
        return mHomeTeam;
    }

    @Override
    public CreateEditMatchParam getParam() {
        return mParam;
    }

    @Override
    public Site getSite() {
        return mSite;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    protected void onActionBarViewClicked(View view) {
        switch (view.getId()) {
            case R.id.TV_Right:
                requestCreate();
                break;
            default:
                super.onActionBarViewClicked(view);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCurrentFragment != null) {
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // mModel is assigned before super.onCreate, so getViewModel already returns it when the
        // base class starts up.
        mModel = new CreateMatchModel(this);

        boolean isAcceptAppoint = false;
        // After recreation every value comes from the saved bundle, using the keys written in
        // onSaveInstanceState. Only a first launch reads the intent and applies the defaults
        // below.
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("type", 0);
            mHomeTeam = savedInstanceState.getParcelable("data");
            mParam = (CreateEditMatchParam) savedInstanceState.getSerializable("extra_data");
            mCurrentPage = savedInstanceState.getInt("index");
            isAcceptAppoint = savedInstanceState.getBoolean("bool", false);
        } else {
            Intent intent = getIntent();
            mType = intent.getIntExtra("type", 0);
            mHomeTeam = intent.getParcelableExtra("data");
            mParam = (CreateEditMatchParam) intent.getSerializableExtra("extra_data");
            mCurrentPage = 0;

            if(mHomeTeam == null){// 参数中没有球队时使用默认球队
                // With no team passed in, the team from TeamAccess.getNearlyTeam becomes the home
                // team.
                mHomeTeam = TeamAccess.getInstance().getNearlyTeam();
            }

            if (mParam == null) {
                mParam = new CreateEditMatchParam();
                // A blank param starts with fee type 0; a param that arrives from the caller marks
                // the screen as accepting an appointment.
                mParam.setFeeType(0);
            } else {
                isAcceptAppoint = true;
            }
        }
        mIsAcceptAppoint = isAcceptAppoint;
        // The game type is written on both paths, so a restored param also matches mType.
        mParam.setGameType(mType);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_schedules);

        mActionBar.setTheme(1);
        mActionBar.setShowTitle(false);
        mActionBar.setRightText(R.string.Create);
        mActionBar.setLeftImage(R.drawable.btn_back);

        mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        mTab = (TabLayout) findViewById(R.id.TabLayout);

        String[] titles;
        BaseCreateScheduleFragment[] fragments;

        FragmentManager fm = getSupportFragmentManager();
        // Type 1 and the accept-appointment case each show one match page, while a plain create
        // shows three pages for match, drill and activity. In every case a fragment the manager
        // already holds is reused, with new instances made only when FragmentUtils finds none.
        switch (mType) {
            case 1:
                CreateMatchFragment createMatchFragment = FragmentUtils.getSavedFragment(fm,CreateMatchFragment.class);
                if(createMatchFragment == null){
                    createMatchFragment = new CreateMatchFragment();
                }
                fragments = new BaseCreateScheduleFragment[]{
                        createMatchFragment
                };
                titles = new String[]{
                        "约球队"
                };
                mActionBar.setRightText(R.string.Publish);
                break;
            default:
                if (isAcceptAppoint) {
                    createMatchFragment = FragmentUtils.getSavedFragment(fm,CreateMatchFragment.class);
                    if(createMatchFragment == null){
                        createMatchFragment = new CreateMatchFragment();
                    }
                    fragments = new BaseCreateScheduleFragment[]{
                            createMatchFragment
                    };
                    titles = new String[]{
                            "创建比赛"
                    };
                } else {
                    Fragment[] savedFragments = FragmentUtils.getSavedFragments(fm,CreateMatchFragment.class,CreateDrillFragment.class,CreateActivityFragment.class);
                    if(savedFragments == null) {
                        savedFragments = new Fragment[] {
                                new CreateMatchFragment(),
                                new CreateDrillFragment(),
                                new CreateActivityFragment()
                        };
                    }
                    // Casts follow the class order passed to getSavedFragments, which must stay in
                    // step with these titles.
                    fragments = new BaseCreateScheduleFragment[]{
                            (CreateMatchFragment)savedFragments[0],
                            (CreateDrillFragment)savedFragments[1],
                            (CreateActivityFragment)savedFragments[2]
                    };
                    titles = new String[]{
                            "比赛",
                            "训练",
                            "活动",
                    };
                }
                break;
        }

        for (BaseCreateScheduleFragment fragment : fragments) {
            // Every page reads and writes the shared team, param and site through this activity.
            fragment.setParamProvider(this);
        }

        // A single page hides the tab strip and uses its title as the action-bar title.
        if (titles.length == 1) {
            mTab.setVisibility(View.GONE);
            mActionBar.setTitle(titles[0]);
        }

        mFragments = fragments;
        // The restored index is valid because type and the accept flag are restored together with
        // it, so the page count is the same as before.
        mCurrentFragment = fragments[mCurrentPage];

        CommonFragPagerAdapter adapter = new CommonFragPagerAdapter<>(fm, fragments, titles);
        mViewPager.setAdapter(adapter);
        // Keeps every page alive, so switching tabs never destroys a fragment that holds entered
        // data.
        mViewPager.setOffscreenPageLimit(adapter.getCount());// 预加载所有页面
        mTab.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                // The old page's shareParam runs before the new page's updateUI, so the page being
                // shown is refreshed after the one being left.
                BaseCreateScheduleFragment oldFragment = mCurrentFragment;
                mCurrentFragment = mFragments[position];
                if (oldFragment != null) {
                    oldFragment.shareParam();
                }
                mCurrentFragment.updateUI();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onExecuteFail(int code, Throwable e) {
        switch (code) {
            case TASK_CREATE_MATCH:
            // Both create tasks share one failure path: a toast, the stack trace when present, and
            // loading hidden.
            case TASK_CREATE_APPOINT: {
                showToast("创建失败");
                if (e != null) {
                    e.printStackTrace();
                }
                this.hideLoading();
            }
            break;
            default:
                super.onExecuteFail(code, e);
                break;
        }
    }

    @Override
    public void onExecuteSuccess(int code, Object... returnValue) {
        switch (code) {
            case TASK_CREATE_MATCH:
                // The match detail opens only when the model returned a result; the screen closes
                // either way.
                hideLoading();
                if (returnValue.length > 0) {
                    TeamMatch match = (TeamMatch)returnValue[0];
                    PBNavigator.getInstance().goMatchDetail(this, match);
                }
                finish();
                break;
            case TASK_CREATE_APPOINT:
                hideLoading();
                if (returnValue.length > 0) {
                    Appointment appointment = (Appointment)returnValue[0];
                    PBNavigator.getInstance().goAppointDetail(this, appointment);
                }
                // For an appointment, a toast also tells the user where to find it after the
                // detail screen opens.
                showToast("创建约战成功，请到约战广场查看");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putInt("type",mType);
        outState.putParcelable("data",mHomeTeam);
        outState.putSerializable("extra_data", mParam);
        outState.putInt("index",mCurrentPage);
        outState.putBoolean("bool",mIsAcceptAppoint);
    }

    @Override
    public void onStartExecuting(int code) {
        switch (code) {
            case TASK_CREATE_MATCH:
            case TASK_CREATE_APPOINT: {
                showLoading();
            }
            break;
            default:
                super.onStartExecuting(code);
                break;
        }
    }

    protected void requestCreate() {
        // The current page validates its own fields and provides the param; a failed check or a
        // null param stops the submit before loading is shown.
        if (!mCurrentFragment.checkParam()) {
            return ;
        }
        CreateEditMatchParam param = mCurrentFragment.getParam();
        if (param == null) {
            return ;
        }

        // Missing area code and coordinates fall back to the city of the current region, and stay
        // empty when no region is known.
        if(TextUtils.isEmpty(param.getAreaCode())){
            FullRegion currentRegion = RuntimeContext.getInstance().getRegion();
            if (currentRegion != null) {
                param.setAreaCode(currentRegion.cityCode);
            }
        }

        if(TextUtils.isEmpty(param.getLongLat())){
            FullRegion currentRegion = RuntimeContext.getInstance().getRegion();
            if (currentRegion != null) {
                param.setLongLat(currentRegion.getCityLongLat());
            }
        }

        // A "game" entry is created directly with no poster step; every other type goes through
        // the poster upload check first.
        if (TextUtils.equals(param.getType(), "game")) {
            doCreate(param);
        } else {
            checkUploadPoster(param);
        }
    }

    @Override
    public void setHomeTeam(Team team) {
        mHomeTeam = team;
    }

    @Override
    public void setSite(Site site) {
        mSite = site;
    }
}
