/*
 * Stand-in for the Play Games app's screens (Google cannot be reached here): the player's
 * achievements, as AchievementsClient keeps them, or the video recording overlay. It shows them as
 * text, prints them ("PlayGames <player> achievements ..." / "... video overlay") and closes on back.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Map;

public class PlayGamesActivity extends Activity {
    static final String EXTRA_PLAYER = "player";
    static final String EXTRA_SCREEN = "screen";
    static final String ACHIEVEMENTS = "achievements";
    static final String VIDEO_OVERLAY = "video overlay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String player = getIntent().getStringExtra(EXTRA_PLAYER);
        StringBuilder text = new StringBuilder("Play Games: " + player);
        if (ACHIEVEMENTS.equals(getIntent().getStringExtra(EXTRA_SCREEN))) {
            synchronized (AchievementsClient.class) {
                for (Map.Entry<String, AchievementsClient.Achievement> entry : AchievementsClient.of(player).entrySet()) {
                    text.append('\n').append(entry.getKey()).append(": ").append(entry.getValue());
                }
            }
        } else {
            text.append("\nRecording overlay: ready to record");
        }
        System.out.println("PlayGames " + player + " " + getIntent().getStringExtra(EXTRA_SCREEN) + " " + text.toString().replace('\n', '|'));
        TextView view = new TextView(this);
        view.setText(text);
        view.setPadding(32, 32, 32, 32);
        setContentView(view);
    }
}
