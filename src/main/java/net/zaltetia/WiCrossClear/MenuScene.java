/*
 * Main menu scene. It shows a background, a title that floats 10 pixels up and down on a 5-second
 * cycle, and a five-item menu. The two game items each show a toast explaining the mode, posted to
 * the UI thread, then push their game scene. Two items open WiGame screens, and help pushes the
 * help scene. Pushing rather than replacing keeps the menu on the scene stack, so pushed scenes
 * can pop back to it. The sound setting comes from the shared private preferences file.
 */
package net.zaltetia.WiCrossClear;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.IntervalAction;
import com.wiyun.engine.actions.MoveBy;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Menu;
import com.wiyun.engine.nodes.MenuItemSprite;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.sound.AudioManager;
import com.wiyun.engine.types.WYSize;
import com.wiyun.game.WiGame;

public class MenuScene extends Scene implements Animation.IAnimationCallback {
	WYSize s;
	private SharedPreferences settings;

	public MenuScene() {
		// Runs before settings is assigned below, which is why playClickSound opens the
		// preferences itself when they are null.
		playClickSound();
		s = Director.getInstance().getWindowSize();
		settings = Director.getInstance().getContext().getSharedPreferences(Config.PREF, Context.MODE_PRIVATE);
		
		Sprite bg = Sprite.make(R.drawable.bg_menu);
		bg.setPosition(s.width/2, s.height/2);
		bg.setDither(true);
		addChild(bg);
		
		Sprite title = Sprite.make(R.drawable.menu_title);
		title.setPosition(s.width / 2, s.height/ 2 + 85);
		title.autoRelease();
		title.setDither(true);
		// Title floats up and down forever
		IntervalAction seq = Sequence.make(
				(MoveBy)MoveBy.make(2.5f, 0, 10).autoRelease(),
				(MoveBy)MoveBy.make(2.5f, 0, -10).autoRelease()
				);
		Action repeat = (Action)RepeatForever.make(seq).autoRelease();
		title.runAction(repeat);
		addChild(title);
	
		MenuItemSprite normal = MenuItemSprite.make(
				R.drawable.normal ,
				R.drawable.normal_f,
				this,
				"normalGame");
		// Offsets are from the window center; the four main items stack downward about 50 pixels
		// apart (24, -25, -75, -125).
		normal.setPosition(0, 24);
		
		MenuItemSprite time = MenuItemSprite.make(
				R.drawable.time,
				R.drawable.time_f,
				this,
				"timeGame");
		time.setPosition(0, -25);
		
		MenuItemSprite list = MenuItemSprite.make(
				R.drawable.list,
				R.drawable.list_f,
				this, 
				"showLeaderboard");
		list.setPosition(0, -75);
		
		MenuItemSprite sns = MenuItemSprite.make(
				R.drawable.sns_wiyun,
				R.drawable.sns_wiyun_f,
				this,
				"showWiyun");
		sns.setPosition(0, -125);
		
		MenuItemSprite help = MenuItemSprite.make(
				R.drawable.help,
				R.drawable.help,
				this,
				"showHelp");
		// Places help near the bottom-right: one full width in from the right edge and 10 pixels
		// above the bottom edge.
		help.setPosition(
				s.width /2 - help.getWidth(),
				-s.height /2 + help.getHeight()/2 + 10);
		
		Menu menu = Menu.make(normal, time, list, sns, help);
		addChild(menu);
		
		autoRelease(true);
	}
	private void playClickSound() {
		// Covers the constructor's first call, made before settings has been assigned.
		if(settings == null) {
			settings = Director.getInstance().getContext().getSharedPreferences(Config.PREF, Context.MODE_PRIVATE);
		}
		boolean soundFlag = settings.getBoolean(Config.PREF_SOUND, true);
		if(soundFlag) AudioManager.playEffect(R.raw.click);
	}
	public void normalGame() {
	    // Toasts must be shown on the Android UI thread, so the message is posted there; the scene
	    // push below goes ahead without waiting for it.
	    Activity act=(Activity)Director.getInstance().getContext();
	    act.runOnUiThread(new Runnable(){         
	         @Override
	         public void run() {
				 String result = "普通模式，单位时间内看看谁消灭的水果最多！";
				 Toast.makeText(Director.getInstance().getContext(),result , Toast.LENGTH_LONG).show(); 
	         }
	    });
		
		playClickSound();
		// Pushing keeps this menu underneath, so the game scene can return here by popping.
		Director.getInstance().pushScene(new GameScene());
		
	}
	
	public void startLevel() {
	}
	public void showWiyun() {
		playClickSound();
		WiGame.startUI();
	}
	public void showHelp() {
        Director.getInstance().pushScene(new HelpScene());
	}
	public void showLeaderboard() {
		playClickSound();
		// Opens the WiGame leaderboard screen; the menu scene stays where it is.
		WiGame.openLeaderboards();
	}
	public void showMoreGame() {
	}
	
	public void timeGame() {
	    Activity act=(Activity)Director.getInstance().getContext();
	    act.runOnUiThread(new Runnable(){         
	         @Override
	         public void run() {
				 String result = "时间模式，获得5000分，游戏即结束。来比比看，看谁花的时间少！";
				 Toast.makeText(Director.getInstance().getContext(),result , Toast.LENGTH_LONG).show();         }
	    });
		// Same pattern as normalGame, but this path plays no click sound before pushing.
		Director.getInstance().pushScene(new ScoreGameScene());
	}
	
	public void onQuit() {
		
		Director.getInstance().end();
		
	}

	@Override
	public void onAnimationEnded(int animationId) {
		
	}

	@Override
	public void onAnimationFrameChanged(int animationId, int frameIndex) {
		
	}
	
	public String getText(int id) {
		return Director.getInstance().getContext().getText(id).toString();
	}

}
