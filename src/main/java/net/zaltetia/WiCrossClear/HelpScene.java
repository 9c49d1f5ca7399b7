/*
 * Builds a static help screen from a background, an introduction image, a black localized label
 * and a close button. The button's click sound depends on the shared sound preference, and the
 * button then pops this scene.
 */
package net.zaltetia.WiCrossClear;

import android.content.Context;
import android.content.SharedPreferences;

import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Menu;
import com.wiyun.engine.nodes.MenuItemSprite;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.sound.AudioManager;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYSize;

public class HelpScene extends Scene {
	private SharedPreferences settings;
	public HelpScene() {
		WYSize s = Director.getInstance().getWindowSize();
		// The same private file is shared with the other scenes.
		settings = Director.getInstance().getContext().getSharedPreferences(Config.PREF, Context.MODE_PRIVATE);
		
		Sprite bg = Sprite.make(R.drawable.bg);
		bg.setPosition(s.width / 2, s.height / 2);
		bg.setDither(true);
		addChild(bg);
		
		Sprite imgIntroduction = Sprite.make(R.drawable.img_introduction);
		imgIntroduction.setPosition(s.width / 2, s.height / 2);
		addChild(imgIntroduction);
		Label intro = Label.make(getText(R.string.introduction), Config.SUB_TITLE_FONT_SIZE);
		intro.setAnchorPercent(0f, 0.5f);
		intro.setColor(new WYColor3B(0,0,0));
		// Anchor x of 0 makes x=10 the label's left edge; y places its center so the top sits 10
		// pixels below the window top.
		intro.setPosition(10, s.height - intro.getHeight()/2 - 10);
		addChild(intro);
		
		MenuItemSprite exit = MenuItemSprite.make(R.drawable.m_close, R.drawable.m_close_f, this, "onQuit");
		// Offsets are from the window center, as with the main menu's items, so the button sits 5
		// and 8 pixels inside the top-right corner.
		exit.setPosition(
				s.width /2 - exit.getWidth()/2 - 5,
				s.height /2 - exit.getHeight()/2 - 8);
		Menu menu = Menu.make(exit);
		addChild(menu);
		
		autoRelease(true);
	}

	private void playClickSound() {
		// A missing key counts as on, so sound plays until the preference is stored as false.
		boolean soundFlag = settings.getBoolean(Config.PREF_SOUND, true);
		if(soundFlag) AudioManager.playEffect(R.raw.click);
	}

	public void onQuit() {
		playClickSound();
        // Pops back to the menu that pushed this help scene.
        Director.getInstance().popScene();
	}
	/**
	 * Resources return a CharSequence; Label.make needs a String.
	 */
	public String getText(int id) {
		return Director.getInstance().getContext().getText(id).toString();
	}

}
