// Stand-in for the game-community service client (accounts, leaderboards, achievements,
// challenges). There is no server here: each call logs what it was asked, and addWiGameClient
// keeps the clients that deliverChallenge hands an accepted challenge to.
package com.wiyun.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.wiyun.game.model.ChallengeRequest;

import java.util.ArrayList;
import java.util.List;

public class WiGame {
	private static final String TAG = "WiGame";
	private static final List<WiGameAllClient> clients = new ArrayList<WiGameAllClient>();

	/** Starts a new session with the service; clients of an earlier session are dropped. */
	public static void init(Context context, String appKey, String secretKey, String version,
			boolean sandbox) {
		clients.clear();
		Log.i(TAG, "init " + appKey + " " + version);
	}

	public static void addWiGameClient(WiGameAllClient client) {
		clients.add(client);
		Log.i(TAG, "addWiGameClient");
	}

	public static void startUI() {
		Log.i(TAG, "startUI");
	}

	public static void openLeaderboards() {
		Log.i(TAG, "openLeaderboards");
	}

	public static void openLeaderboard(String leaderboardId) {
		Log.i(TAG, "openLeaderboard " + leaderboardId);
	}

	public static void submitScore(String leaderboardId, int score, byte[] blob, boolean notify) {
		Log.i(TAG, "submitScore " + leaderboardId + " " + score);
	}

	public static void unlockAchievement(String achievementId) {
		Log.i(TAG, "unlockAchievement " + achievementId);
	}

	public static void sendChallenge(String challengeDefinitionId, int score, byte[] blob,
			String leaderboardId) {
		Log.i(TAG, "sendChallenge " + challengeDefinitionId + " " + score);
	}

	public static void submitChallengeResult(String ctuId, int result, int score, byte[] blob) {
		Log.i(TAG, "submitChallengeResult " + ctuId + " " + result + " " + score);
	}

	/**
	 * Stands for the service's server handing a challenge that the player accepted to the app:
	 * each kept client gets it on the main thread.
	 */
	public static void deliverChallenge(final ChallengeRequest request) {
		Log.i(TAG, "deliverChallenge " + request.getChallengeDefinitionId());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (WiGameAllClient client : new ArrayList<WiGameAllClient>(clients)) {
					client.wyPlayChallenge(request);
				}
			}
		});
	}
}
