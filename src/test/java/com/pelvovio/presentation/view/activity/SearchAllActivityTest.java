package com.pelvovio.presentation.view.activity;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchAllActivityTest extends MiscScreenTest {

    private SearchAllActivity search(String keyword) throws Exception {
        PBNavigator.getInstance().goSearchAll(caller());
        SearchAllActivity screen = openStarted();
        EditText input = (EditText) screen.findViewById(R.id.InputEdit);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return screen;
    }

    @Test
    public void aKeywordFindsTeamsSitesAndPlayersUnderAll() throws Exception {
        SearchAllActivity screen = search("朝阳");
        waitFor(() -> screenShows(screen, "朝阳猛虎") && screenShows(screen, "朝阳公园球场"));
        SearchAllActivity players = search("李强");
        waitFor(() -> screenShows(players, "李强"));
    }

    @Test
    public void aKeywordFindsCompetitions() throws Exception {
        SearchAllActivity screen = search("北京业余");
        waitFor(() -> screenShows(screen, "2026赛季"));
    }

    @Test
    public void aKeywordWithoutResultsSaysSo() throws Exception {
        SearchAllActivity screen = search("不存在的名字");
        waitFor(() -> screenShows(screen, "暂无相关结果"));
    }
}
