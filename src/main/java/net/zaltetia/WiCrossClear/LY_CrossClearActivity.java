/*
 * Android entry activity. It loads the native engine libraries, goes fullscreen on a GL surface
 * view, preloads sound effects and registers with the WiGame service. A WiGame callback starts
 * challenge games, and then the director runs the splash scene. The lifecycle callbacks forward
 * pause and resume to analytics and the director, and end the director on destroy.
 */
package net.zaltetia.WiCrossClear;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.opengl.WYGLSurfaceView;
import com.wiyun.engine.sound.AudioManager;
import com.wiyun.game.WiGame;
import com.wiyun.game.WiGameAllClient;
import com.wiyun.game.model.ChallengeRequest;

public class LY_CrossClearActivity extends Activity{

    protected WYGLSurfaceView mGLView;
	static {
		System.loadLibrary("wiskia");
		System.loadLibrary("xml2");
		System.loadLibrary("wiengine");
		System.loadLibrary("wisound");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mGLView = new WYGLSurfaceView(this);
        setContentView(mGLView);

        // Lets the hardware volume keys control the music stream the game audio uses.
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

        preloadSounds();

		WiGame.init(this, "YOUR_APP_KEY", "YOUR_APP_SECRET", "3.0", false);

		WiGame.addWiGameClient(new WiGameAllClient() {

			@Override
			public void wyPlayChallenge(ChallengeRequest challengeRequest) {
				String infoString = "";
				String id = challengeRequest.getChallengeDefinitionId();
				if (id.equalsIgnoreCase("172eff6117f30303")) {
					ScoreGameScene scoreGameScene = new ScoreGameScene();
					scoreGameScene.playChallenge(challengeRequest);
					scoreGameScene.autoRelease(true);
					Director.getInstance().replaceScene(scoreGameScene);
					infoString = "时间模式挑战，最短时间内达成5000分的一方获胜！";
				} else if (id.equalsIgnoreCase("9c3a0d5a757ef0dd")) {
					GameScene game = new GameScene();
					game.playChallenge(challengeRequest);
					game.autoRelease();
					Director.getInstance().replaceScene(game);
					infoString = "普通挑战，规定时间内得分多的一方获胜！";
				}
				Toast.makeText(LY_CrossClearActivity.this, infoString, Toast.LENGTH_LONG).show();
			}

		});
		
        Director.getInstance().runWithScene(new SplashScene());

	}
    
    private void preloadSounds() {
        AudioManager.preloadEffect(R.raw.click);
        AudioManager.preloadEffect(R.raw.ready);
        AudioManager.preloadEffect(R.raw.start);
        AudioManager.preloadEffect(R.raw.gameover);
        AudioManager.preloadEffect(R.raw.match);
        AudioManager.preloadEffect(R.raw.wrong);
    }

    @Override
    public void onPause() {
    	super.onPause();
 		//MobClick
		MobclickAgent.onPause(this);
        Director.getInstance().pause(); // Do this in the end
    }

    @Override
    public void onResume() {
    	super.onResume();
    	//MobClick
		MobclickAgent.onResume(this);
        Director.getInstance().resume();
    }

    @Override
    public void onDestroy() {
        // Stops the engine before the activity's own teardown runs.
        Director.getInstance().end();
        super.onDestroy();
    }
    
}
