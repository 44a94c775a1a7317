/*
 * Lets the user pick character tags for a team or a player and returns them to the caller.
 * onCreate reads the type extra to choose the title and tag array and caps the selection at three.
 * The OK text in the action bar triggers commit, which sends the selected tags back under the data
 * key with RESULT_OK.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.presentation.view.widget.CharacterTagViewRich;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.ArrayList;

public class CharacterTagActivity extends ActionBarActivityBase
{
    /**
     * Values for the type intent extra. Any other value, including a missing extra, gets the team
     * title and tags.
     */
    public static final int TYPE_TEAM = 0;
    public static final int TYPE_PLAYER = 1;

    private CharacterTagViewRich mTagView;
    private int mType;

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onActionBarViewClicked(View v) {
        switch (v.getId()) {
        case R.id.TV_Right:
            commit();
            break;
        default:
            super.onActionBarViewClicked(v);
            break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_character_tag);
        mTagView = (CharacterTagViewRich)findViewById(R.id.CharacterView);
        mTagView.setMaxSelection(3);

        mType = getIntent().getIntExtra("type", TYPE_TEAM);

        int titleId;
        int tagsId;

        switch (mType) {
        case TYPE_PLAYER:
            titleId = R.string.Title_PlayerCharacter;
            tagsId = R.array.PlayerCharacters;
            break;
        default:
            titleId = R.string.Title_TeamCharacter;
            tagsId = R.array.TeamCharacters;
            break;
        }

        setTitle(titleId);
        mTagView.setTags(getResources().getStringArray(tagsId));
        mActionBar.setRightText(R.string.OK);
    }

    protected void commit() {
        // No check is made for an empty selection; whatever the tag view returns is sent back as
        // RESULT_OK, and finish right after setResult hands it to the caller.
        ArrayList<String> result = mTagView.getSelectedTags();

        Intent intent = new Intent();
        intent.putStringArrayListExtra("data", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
