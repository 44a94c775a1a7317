/*
 * Debug activity that fires single HTTP requests through the PBHttpGate singleton, each paired
 * with an inline ICallback that logs and toasts the outcome. Create calls store the returned ids
 * in teamId and gameId, and the edit, cancel and dismiss calls read those fields, so each create
 * must succeed before its follow-up sends a real id; until then null is passed. onCreate puts a
 * code-built button inside the refresh scroll view, and a counter picks the request that a click
 * runs. A second button from the layout cycles its background colour on each click.
 */
package com.pelvovio.presentation.view.activity.own;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.bean.others.Achievement;
import com.pelvovio.data.bean.others.MatchRecordArrayResp;
import com.pelvovio.data.bean.others.MatchSummary;
import com.pelvovio.data.bean.others.NetDevice;
import com.pelvovio.data.bean.place.Ground;
import com.pelvovio.data.bean.team.CreateEditTeamParam;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.view.widget.RefalshScrollView;
import com.torletor.data.http.ICallback;
import com.torletor.utils.ToastUtils;

public class TestHttpAct extends AppCompatActivity {
    private static final String TAG = "TestHttpAct";
    /**
     * Click counter for the code-built button; the switch in its listener maps each value to a
     * request, and failure callbacks decrement it.
     */
    private int count;
    private RefalshScrollView refalshScrollView;
    private Button button,button2;
    /**
     * Click counter for the layout button; only values 1 to 3 change its colour.
     */
    private int test;
    /**
     * Static helper that opens this screen from any Context with a plain explicit intent and no
     * extras.
     */
    public static void startActivity(Context context) {
        Intent starter = new Intent(context, TestHttpAct.class);
        context.startActivity(starter);
    }

    private void testBind() {
    }

    private void testBlackList() {
    }

    /**
     * Filled only by the success callbacks of testCreateTeam and crateGame, and read by the team
     * and match edit, dismiss and cancel requests.
     */
    String teamId = null;
    String gameId = null;

    /**
     * Sends a create-match request between two fixed team ids and keeps the returned match id in
     * gameId for editGame and deleteGame.
     */
    public void crateGame(){
        CreateEditMatchParam param = new CreateEditMatchParam();
        param.setHomeId("a226936b447b49548ba8f9408b5abd9a");
        param.setAwayId("1477735559410000001");
        // Start and end are each read from the clock separately, so both are "now" and the end is
        // equal to or a few milliseconds after the start.
        param.setPlanStartTime(System.currentTimeMillis());
        param.setPlanEndTime(System.currentTimeMillis());
        param.setSiteName("蛇年快乐");
        PBHttpGate.getInstance().createMatch(param, new ICallback<TeamMatch>() {
            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.showToast("创建失败");
            }

            @Override
            public void onSuccess(TeamMatch teamMatch) {
                Log.d(TAG, "onPublishSuccess: " + teamMatch.toString());
                // Stored only on success, so a failed create leaves gameId with its previous
                // value, possibly null.
                gameId = teamMatch.getId();
                ToastUtils.showToast("创建成功");
            }
        });
    }

    /**
     * Cancels the match in gameId; if no create has succeeded yet, null is sent as the id. The raw
     * ICallback types onSuccess's argument as Object.
     */
    public void deleteGame(){
        PBHttpGate.getInstance().cancelMatch(gameId,null, new ICallback() {
            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.showToast("取消失败");
            }

            @Override
            public void onSuccess(Object o) {
                ToastUtils.showToast("取消成功");
            }
        });
    }

    /**
     * Edits only the site name of the match in gameId; the other fields of the param object stay
     * at their defaults.
     */
    public void editGame(){
        CreateEditMatchParam param = new CreateEditMatchParam();
        param.setGameId(gameId);
        param.setSiteName("蛇年快乐2222");
        PBHttpGate.getInstance().editMatch(param, new ICallback() {
            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.showToast("失败失败");
            }

            @Override
            public void onSuccess(Object o) {
                ToastUtils.showToast("修改成功");
            }
        });
    }
    public void ensureGame(){
        // Sends null and two zero longs, so the outcome depends on how the gate treats empty
        // arguments; neither callback reacts.
        PBHttpGate.getInstance().confirmGame(null, 0l, 0l, new ICallback() {
            @Override
            public void onFail(Throwable throwable) {

            }

            @Override
            public void onSuccess(Object o) {

            }
        });
    }


    public void gameHistory(){
        // Requests the match history between the same two team ids that crateGame uses; both
        // callbacks ignore the result.
        PBHttpGate.getInstance().gameHistory("a226936b447b49548ba8f9408b5abd9a", "1477735559410000001", new ICallback<TeamMatchArrayResp>() {
            @Override
            public void onFail(Throwable throwable) {

            }

            @Override
            public void onSuccess(TeamMatchArrayResp o) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_http);
        // The layout must contain views with the ids reflash and test_btn, or these casts and the
        // later calls fail.
        refalshScrollView = (RefalshScrollView)findViewById(R.id.reflash);
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.activity_login,null);
        button2 = (Button)findViewById(R.id.test_btn);
        // Built in code rather than inflated, then handed to the scroll view as its content.
        button = new Button(this);
        button.setText("创建");
        // Pull-to-refresh is switched on before the listener is set; the listener only shows a
        // toast.
        refalshScrollView.setEnableReflsh(true);
        refalshScrollView.setuoContainer(this,button);
        refalshScrollView.setOnRefreshScrollViewListener(new RefalshScrollView.OnRefreshScrollViewListener() {
            @Override
            public void onRefresh() {
                ToastUtils.showToast("更新啦");
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Incremented before the switch, so the first click sees 1: click 1 sets the green
                // resource colour, click 2 blue, click 3 red, and from click 4 on no case matches
                // and the button stays red.
                test++;
                switch (test){
                    case 1:
                        button2.setBackgroundColor(getResources().getColor(R.color.main_green_bg));
                        break;
                    case 2:
                        button2.setBackgroundColor(Color.BLUE);
                        break;
                    case 3:
                        button2.setBackgroundColor(Color.RED);
                        break;
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First click gives count 1 and cancels the match in gameId; later clicks reach
                // values with no case and do nothing unless a failure callback has lowered count.
                count++;
                switch (count){
                    case 1:
                        deleteGame();
                        break;
                }
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Creates a team with a fixed name and badge URL and keeps the returned id in teamId for
     * testModifyTeam and testDeleteTeam.
     */
    public void testCreateTeam(){
        CreateEditTeamParam param = new CreateEditTeamParam();
        param.setName("小丸子");
        param.setBadge("http://cdn.example/c4d2f08ad77844f0a25ec2839cb476c2?v=76dff5d4-e160-4c0d-bed9-fe821b18d718&imageView2/0/w/174/h/174");
        PBHttpGate.getInstance().createTeam(param, new ICallback<Team>() {
            @Override
            public void onFail(Throwable throwable) {
                if(throwable!=null){
                    throwable.printStackTrace();
                }
                ToastUtils.showToast("创建失败");
                // Undoes the click's increment so the next click of the code-built button sees the
                // same count value again.
                count --;
            }

            @Override
            public void onSuccess(Team team) {
                // teamId changes only on success; a failure leaves it as it was.
                teamId = team.getId();
                Log.d(TAG, "onPublishSuccess: " + team.toString());
                ToastUtils.showToast("创建成功");
            }
        });
    }

    /**
     * Dismisses the team in teamId, sending null if no create has succeeded; failure also rolls
     * count back by one.
     */
    public void testDeleteTeam(){
        PBHttpGate.getInstance().dismissTeam(teamId, new ICallback() {
            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.showToast("解散failed");
                count --;
            }

            @Override
            public void onSuccess(Object o) {
                ToastUtils.showToast("解散成功");
            }
        });
    }

    /**
     * Builds an edit request keyed by teamId that sets name, badge and introduction together.
     */
    public void testModifyTeam(){
        CreateEditTeamParam param = new CreateEditTeamParam();
        param.setTeamId(teamId);
        param.setName("小丸子2代目");
        param.setBadge("agdahdlkasj");
        param.setIntroduction("啦啦啦啦");
        PBHttpGate.getInstance().editTeamInfo(param, new ICallback() {
            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.showToast("修改失败");
                count --;
            }

            @Override
            public void onSuccess(Object o) {
                ToastUtils.showToast("修改成功");
            }
        });
    }

    public void testGetSummaryInfo(){
        // Fetches the summary for one fixed id and shows the whole object's toString in the toast.
        PBHttpGate.getInstance().getSummaryInfo("774a967f28354558ab0b8762df5a7331", new ICallback<MatchSummary>() {
            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.showToast("failed");
            }

            @Override
            public void onSuccess(MatchSummary matchSummary) {
                Log.d(TAG, "onPublishSuccess: " + matchSummary.toString());
                ToastUtils.showToast("have data" + matchSummary.toString());

            }
        });
    }

    public void testBindDevice(){
        // Binds a device using fixed literal arguments; the success value is not used, only a
        // generic message is logged.
        PBHttpGate.getInstance().bindDevice(5645646,"snk","ss", new ICallback() {
            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.showToast("failed");
            }

            @Override
            public void onSuccess(Object userbean) {
                Log.d(TAG, "onPublishSuccess: ");
                ToastUtils.showToast("have data success");
            }
        });
    }

    public void testUnBindDevice(){
        PBHttpGate.getInstance().unBindDevice(0,new ICallback() {
            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.showToast("failed");
            }

            @Override
            public void onSuccess(Object userbean) {
                Log.d(TAG, "onPublishSuccess: ");
                ToastUtils.showToast("have data success");
            }
        });
    }

    public void testUploadMatchData(){
        // Uploads with empty strings and zero, so it exercises the gate with blank inputs; the
        // returned record is logged and toasted.
        PBHttpGate.getInstance().uploadMatchData("",0,"",new ICallback<MatchRecord>() {
            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.showToast("failed");
            }

            @Override
            public void onSuccess(MatchRecord matchRecord) {
                Log.d(TAG, "onPublishSuccess: " + matchRecord.toString());
                ToastUtils.showToast("have data" + matchRecord.toString());
            }
        });
    }

    public void testfindPwd(){
        // First step of the two-step password lookup; findPwdTwo in testfindPwd2 takes the same
        // phone number with a code.
        PBHttpGate.getInstance().findPwdOne("13800000000","ssss", new ICallback<Integer>() {
            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.showToast("failed");
            }

            @Override
            public void onSuccess(Integer integer) {
                Log.d(TAG, "onPublishSuccess: " + integer.toString());
                ToastUtils.showToast("have data" + integer.toString());
            }
        });
    }

    public void testfindPwd2(){
        PBHttpGate.getInstance().findPwdTwo("13800000000","101010", new ICallback<Integer>() {
            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.showToast("failed");
            }

            @Override
            public void onSuccess(Integer integer) {
                Log.d(TAG, "onPublishSuccess: " + integer.toString());
                ToastUtils.showToast("have data" + integer.toString());
            }
        });
    }

    public void testgetGroundInfo(){
        PBHttpGate.getInstance().getGroundInfo(123, new ICallback<Ground>() {
            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.showToast("failed");
            }

            @Override
            public void onSuccess(Ground ground) {
                Log.d(TAG, "onPublishSuccess: " + ground.toString());
                ToastUtils.showToast("have data" + ground.toString());
            }
        });
    }

    /**
     * Builds a search param holding only the user id; no request is sent with it.
     */
    public void testQueryTeamByUserID(String userId){
        SearchTeamParam param = new SearchTeamParam();
        param.setUserId(userId);

    }

    public void testGetAchievement(){
        PBHttpGate.getInstance().getAchievement("", new ICallback<Achievement[]>() {
            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.showToast("failed");
            }

            @Override
            public void onSuccess(Achievement[] achievements) {
                // One log line and one toast per achievement, so an empty array produces neither.
                for (Achievement a : achievements){
                    Log.d(TAG, "onPublishSuccess: " + a.toString());
                    ToastUtils.showToast("have data success" + a.toString());
                }
            }
        });
    }

    public void testGetDeviceInfo(){
        PBHttpGate.getInstance().getDevice("", new ICallback<NetDevice>() {
            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.showToast("failed");
            }

            @Override
            public void onSuccess(NetDevice netDevice) {
                Log.d(TAG, "onPublishSuccess: " + netDevice.toString());
                ToastUtils.showToast("have data success" + netDevice.toString());
            }
        });
    }

    public void testFetchMatchList(){
        // Requests match records with fixed arguments; the success path checks for a null response
        // before logging or toasting.
        PBHttpGate.getInstance().getMatchRecords(false,0,10, new ICallback<MatchRecordArrayResp>() {
            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.showToast("failed");
            }

            @Override
            public void onSuccess(MatchRecordArrayResp matchRecordArrayResp) {
                if(matchRecordArrayResp !=null){
                    Log.d(TAG, "onPublishSuccess: " + matchRecordArrayResp.toString());
                    ToastUtils.showToast("have data" + matchRecordArrayResp.toString());
                }

            }
        });
    }
}
