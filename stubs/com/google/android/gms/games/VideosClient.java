/*
 * Stand-in for Play Games' video recording (com.google.android.gms.games.VideosClient; Google cannot
 * be reached here): the capture overlay is the stand-in Play Games screen's overlay.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.tasks.Task;

public class VideosClient {
    private final Activity activity;
    private final String playerId;

    VideosClient(Activity activity, String playerId) {
        this.activity = activity;
        this.playerId = playerId;
    }

    public Task<Intent> getCaptureOverlayIntent() {
        return GoogleApiManager.zab(activity).run(() -> new Intent(activity, PlayGamesActivity.class)
                .putExtra(PlayGamesActivity.EXTRA_PLAYER, playerId)
                .putExtra(PlayGamesActivity.EXTRA_SCREEN, PlayGamesActivity.VIDEO_OVERLAY));
    }
}
