/*
 * Displays the total score as a percentage and an underlined link to the reward screen. The link
 * is shown only when the stored data reports a reward for that total score. Both values are
 * computed once in onCreate, so they are not refreshed when the activity resumes.
 */
package com.obterio.calvaza.application.template.activities.game.score;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obterio.module.datastorage.ModuleDataStorage;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.calvaza.ridebook.managers.ScoreManager;

public class ScoreActivity extends SuperActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        navigation.start(R.layout.activity_score);
        
        final TextView score = (TextView) this.findViewById(R.id.score_value);
        int percent = ModuleDataStorage.getInstance(this).getTotalScorePercent(ScoreManager.getTotalScore(this, null, null));
        score.setText(getString(R.string.score_current_value, percent));
        
        final TextView reward = (TextView) this.findViewById(R.id.score_reward);
        reward.setPaintFlags(reward.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        
        boolean show = ModuleDataStorage.getInstance(this).hasScoreReward(ScoreManager.getTotalScore(this, null, null));
        reward.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Opens RewardActivity, which shows a stored reward code or requests one.
     */
    public void onRewardClick(View view) {
        this.startActivity(new Intent(this, RewardActivity.class));
    }
}
