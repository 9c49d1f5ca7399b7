// Stand-in for the game-community service's challenge request: a challenge that the player
// accepted, as the service hands it to the app.
package com.wiyun.game.model;

public class ChallengeRequest {
	private final String challengeDefinitionId;
	private final String ctuId;
	private final int score;

	public ChallengeRequest(String challengeDefinitionId, String ctuId, int score) {
		this.challengeDefinitionId = challengeDefinitionId;
		this.ctuId = ctuId;
		this.score = score;
	}

	/** Which kind of challenge it is. */
	public String getChallengeDefinitionId() {
		return challengeDefinitionId;
	}

	/** This challenge's own id. */
	public String getCtuId() {
		return ctuId;
	}

	/** The competitor's score. */
	public int getScore() {
		return score;
	}
}
