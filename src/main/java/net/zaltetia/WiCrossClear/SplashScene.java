/*
 * Shows a full-screen splash image with the engine logo in the bottom-right corner, then replaces
 * itself with the main menu after 3 seconds.
 */
package net.zaltetia.WiCrossClear;

import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.TargetSelector;

public class SplashScene extends Scene{
	
	public SplashScene() {
		WYSize s = Director.getInstance().getWindowSize();
		Sprite bg = Sprite.make(R.drawable.splash);
		bg.setPosition(s.width /2, s.height /2);
		bg.setDither(true);
		bg.autoRelease();
		addChild(bg);
		
		Sprite logo_wiengine = Sprite.make(R.drawable.logo_wiengine);
		// Centers the logo so its right and bottom edges sit 10 pixels inside the window.
		logo_wiengine.setPosition(
				s.width - 10 - logo_wiengine.getWidth()/2,
				logo_wiengine.getHeight()/2 + 10);
		logo_wiengine.setDither(true);
		logo_wiengine.autoRelease();
		addChild(logo_wiengine);
		
		// Switch to the menu after 3 seconds
		scheduleOnce(new TargetSelector(this,"gotoMenu(float)", new Object[]{0.0f}), 3f);
		autoRelease(true);
	}
	public void gotoMenu(float dt) {
		// Replacing rather than pushing leaves nothing to return to. MenuScene's constructor plays
		// the click sound, so it sounds at this moment.
		Director.getInstance().replaceScene(new MenuScene()); 
	}
	

}
