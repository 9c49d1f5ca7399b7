// Stand-in for the game-community service's client callback: the app extends it to be handed the
// challenges that the player accepts.
package com.wiyun.game;

import com.wiyun.game.model.ChallengeRequest;

public abstract class WiGameAllClient {
	public abstract void wyPlayChallenge(ChallengeRequest challengeRequest);
}
