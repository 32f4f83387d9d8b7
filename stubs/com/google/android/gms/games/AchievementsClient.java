/*
 * Stand-in for Play Games' achievements (com.google.android.gms.games.AchievementsClient; Google
 * cannot be reached here). It keeps each player's achievements in memory, the steps incremented and
 * whether unlocked, prints each change ("PlayGames <player> ...") and shows them on the stand-in
 * Play Games screen (PlayGamesActivity). Its calls run through the API manager's handler.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class AchievementsClient {
    /** An achievement of one player: the steps incremented so far, and whether it is unlocked. */
    public static final class Achievement {
        public int steps;
        public boolean unlocked;

        @Override
        public String toString() {
            return (unlocked ? "unlocked" : "locked") + ", " + steps + " steps";
        }
    }

    /**
     * Progress lives only in this static map and ends with the process, where Play Games keeps it
     * on its servers.
     */
    private static final Map<String, Map<String, Achievement>> PLAYERS = new ConcurrentHashMap<>();

    private final Activity activity;
    private final String playerId;

    AchievementsClient(Activity activity, String playerId) {
        this.activity = activity;
        this.playerId = playerId;
    }

    /** The player's achievements by id (read and changed under the class's lock). */
    public static synchronized Map<String, Achievement> of(String playerId) {
        return PLAYERS.computeIfAbsent(playerId, id -> new TreeMap<>());
    }

    public void unlock(String id) {
        GoogleApiManager.zab(activity).run(() -> {
            synchronized (AchievementsClient.class) {
                of(playerId).computeIfAbsent(id, key -> new Achievement()).unlocked = true;
                System.out.println("PlayGames " + playerId + " unlock " + id);
            }
            return null;
        });
    }

    /**
     * Steps only add up here: no total is known, so unlike Play Games an increment never unlocks
     * the achievement nor stops at a maximum.
     */
    public void increment(String id, int numSteps) {
        GoogleApiManager.zab(activity).run(() -> {
            synchronized (AchievementsClient.class) {
                Achievement achievement = of(playerId).computeIfAbsent(id, key -> new Achievement());
                achievement.steps += numSteps;
                System.out.println("PlayGames " + playerId + " increment " + id + " +" + numSteps + " = " + achievement.steps);
            }
            return null;
        });
    }

    public Task<Intent> getAchievementsIntent() {
        return GoogleApiManager.zab(activity).run(() -> new Intent(activity, PlayGamesActivity.class)
                .putExtra(PlayGamesActivity.EXTRA_PLAYER, playerId)
                .putExtra(PlayGamesActivity.EXTRA_SCREEN, PlayGamesActivity.ACHIEVEMENTS));
    }
}
