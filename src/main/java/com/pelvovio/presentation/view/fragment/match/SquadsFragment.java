/*
 * Lists the home and away players of a match side by side, each in its own ListView backed by a
 * SquadsAdapter created with the fragment. onViewCreated binds the views, fills in the team names
 * and records, then attaches click handlers. When the record task succeeds, updateRecords runs on
 * the UI thread, clears both adapters and refills them from MatchDetailModel together with the
 * player counts. Empty panels are updated after each refill and after a failed load. Tapping a row
 * opens the record detail when the record has a distance; otherwise it opens the user's home page,
 * as tapping the avatar does.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.IMatchRecord;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.match.SquadsAdapter;
import com.pelvovio.presentation.viewmodel.match.MatchDetailModel;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;

import java.util.List;

public class SquadsFragment extends BaseMatchInfoFragment {
  private TextView mHomeCountView;
  private TextView mAwayCountView;
  private TextView mHomeNameView;
  private TextView mAwayNameView;

  private ListView mHomeUserListView;
  private ListView mAwayUserListView;

  /**
   * Both adapters exist before any view does and are never reassigned in this class, so they keep
   * their rows across view creation.
   */
  private SquadsAdapter mHomeUserAdapter = new SquadsAdapter();
  private SquadsAdapter mAwayUserAdapter = new SquadsAdapter();

  private void checkAwayUserEmpty() {
    // Posted to the UI thread, so it can be called from the task callbacks whatever thread they
    // run on.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        boolean empty = mAwayUserAdapter == null || mAwayUserAdapter.getCount() == 0;
        showView(R.id.EmptyAwayUserPanel, empty);
      }
    });
  }

  private void checkHomeUserEmpty() {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        boolean empty = mHomeUserAdapter == null || mHomeUserAdapter.getCount() == 0;
        showView(R.id.EmptyHomeUserPanel, empty);
      }
    });
  }

  private void onItemClicked(View itemView, IMatchRecord record) {
    // A row whose distance is 0 or less and a tap on the avatar both open the user's page. Any
    // other view id does nothing.
    switch (itemView.getId()) {
      case R.id.Item_Content:
        if (record.getDistance() > 0) {
          PBNavigator.getInstance().goMatchRecordDetail(getActivity(), record);
          break;
        }
        // without a recorded distance, fall through to the user's home page
      case R.id.AvatarView:
        SocialNavigator.getInstance().goUserHome(getActivity(), record.getUserId());
        break;
    }
  }

  private void updateRecords() {
    // The list view is null until onViewCreated, so a record result that arrives earlier is
    // dropped here and loaded later by onViewCreated.
    if (mHomeUserListView == null) return;
    MatchDetailModel model = getModel();
    List<TeamMatchRecord> homeRecords = model.getHomeRecords();
    List<TeamMatchRecord> awayRecords = model.getAwayRecords();
    SquadsAdapter homeUserAdapter = mHomeUserAdapter;
    SquadsAdapter awayUserAdapter = mAwayUserAdapter;
    homeUserAdapter.removeAll();
    awayUserAdapter.removeAll();
    // Counts come from the model rather than the list sizes, so a count of 11 shows "11 人" even if
    // fewer records are present.
    mHomeCountView.setText(String.format("%d 人",model.getHomeUserCount()));
    mAwayCountView.setText(String.format("%d 人",model.getAwayUserCount()));
    if (homeRecords != null && homeRecords.size() > 0) {
      homeUserAdapter.add(homeRecords);
    }
    if (awayRecords != null && awayRecords.size() > 0) {
      awayUserAdapter.add(awayRecords);
    }
    // The notify runs even when a side got no records, so rows left from the previous fill are
    // removed.
    homeUserAdapter.notifyDataSetChanged();
    awayUserAdapter.notifyDataSetChanged();
    mHomeCountView.requestFocus();

    checkHomeUserEmpty();
    checkAwayUserEmpty();
  }

  @Override protected int getLayoutRes() {
    return R.layout.frag_squads;
  }

  @Override public void onExecuteFail(int action, Throwable t) {
    switch (action) {
      // A failed record load still updates both empty panels.
      case TASK_GET_RECORDS:
        checkAwayUserEmpty();
        checkHomeUserEmpty();
        break;
      default:
        super.onExecuteFail(action, t);
    }
  }

  @Override public void onExecuteSuccess(int action, Object... datas) {
    switch (action) {
      case TASK_GET_RECORDS:
        // The success callback may come from a worker thread, while updateRecords touches views.
        runOnUiThread(new Runnable() {
          @Override public void run() {
            updateRecords();
          }
        });
        break;
      default:
        super.onExecuteSuccess(action, datas);
    }
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mHomeNameView = (TextView) findViewById(R.id.HomeUserLabel);
    mAwayNameView = (TextView) findViewById(R.id.AwayUserLabel);
    mHomeCountView = (TextView) findViewById(R.id.HomeUserCountView);
    mAwayCountView = (TextView) findViewById(R.id.AwayUserCountView);

    mHomeUserListView = (ListView) findViewById(R.id.HomeUserListView);
    mAwayUserListView = (ListView) findViewById(R.id.AwayUserListView);
    mHomeUserListView.setAdapter(mHomeUserAdapter);
    mAwayUserListView.setAdapter(mAwayUserAdapter);
    // The adapters are attached before the first fill, and the click handlers are set after it.
    updateMatch();
    updateRecords();

    mHomeUserAdapter.setItemClickListener(new ItemClickListener() {
      @Override public void handleItemClick(View itemView, int position, int viewID) {
        // The record is looked up by position in the same adapter that raised the click, so home
        // and away taps each resolve to their own list.
        TeamMatchRecord record = mHomeUserAdapter.getItem(position);
        onItemClicked(itemView, record);
      }
    });
    mAwayUserAdapter.setItemClickListener(new ItemClickListener() {
      @Override public void handleItemClick(View itemView, int position, int viewID) {
        TeamMatchRecord record = mAwayUserAdapter.getItem(position);
        onItemClicked(itemView, record);
      }
    });
  }

  protected void updateMatch() {
    TeamMatch match = getMatch();
    if (match == null) return;
    if (mHomeNameView == null) return;
    mHomeNameView.setText(match.getHomeName());

    // With no away id the whole away column is hidden, and its name label is never set.
    if (match.getAwayId() != null){
      mAwayNameView.setText(match.getAwayName());
    }else{
      showView(R.id.Item_AwayUser, false);
    }
  }


}
