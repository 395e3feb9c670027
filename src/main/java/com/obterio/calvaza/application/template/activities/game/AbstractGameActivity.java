/*
 * Base for game screens that routes audio to the music stream and, when a game ends, optionally
 * records the local score before closing. onLocalGameCompleted either finishes at once or shows a
 * score dialog whose OK button finishes. That OK button first opens a reward dialog when the total
 * score gained a reward it did not have before.
 */
package com.obterio.calvaza.application.template.activities.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;

import com.obterio.module.datastorage.ModuleDataStorage;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.calvaza.ridebook.managers.ScoreManager;

public abstract class AbstractGameActivity extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	protected void onLocalGameCompleted(int score, String stopId) {
		if(ResTools.getBool("use_local_score", false, this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Reward state is read before the score is added and again after, so the OK handler
			// can spot a reward this game newly earned; false before and true after leads to the
			// reward dialog.
			final boolean hasReward = ModuleDataStorage.getInstance(this).hasScoreReward(ScoreManager.getTotalScore(this, null, null));
			boolean firstSuccess = ScoreManager.addScoreIfNotExists(this, null, WZData.with(this).getCurrentTour().getId(), stopId, score);
			final boolean haveReward = ModuleDataStorage.getInstance(this).hasScoreReward(ScoreManager.getTotalScore(this, null, null));
			int scorePercent = ModuleDataStorage.getInstance(this).getTotalScorePercent(ScoreManager.getTotalScore(this, null, null));
			// A true return from addScoreIfNotExists shows this game's score with the percentage;
			// otherwise only the total percentage is shown.
			if (firstSuccess) {
				builder.setMessage(getString(R.string.score_create, score, scorePercent));
			} else {
				builder.setMessage(getString(R.string.score_update, scorePercent));
			}
			builder.setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (haveReward && !hasReward) {
						showRewardDialogAndFinish();
					} else {
						AbstractGameActivity.this.finish();
					}
				}
			});
			builder.create().show();
		} else {
			finish();
		}
	}

	private void showRewardDialogAndFinish() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.score_reward);
		builder.setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AbstractGameActivity.this.finish();
			}
		});
		builder.create().show();
	}
}
