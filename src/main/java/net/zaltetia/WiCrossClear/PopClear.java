/*
 * A sprite that arcs away and then removes itself. Each update moves it 3 pixels sideways in a
 * randomly chosen direction, lifts it by 5 minus 0.1·fix² and turns it one degree. Once fix passes
 * 30 it unschedules itself and detaches from its parent.
 */
package net.zaltetia.WiCrossClear;

import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.utils.TargetSelector;

public class PopClear extends Sprite {

	private TargetSelector update;
	private float fix;
	private int randx;
	private int randy;
	
	public PopClear(int pointer) {
		super(pointer);
		init();
		
	}

	public PopClear(Texture2D tex) {
		super(tex);
		init();
	}

	public PopClear(Texture2D tex, WYRect texRect) {
		super(tex, texRect);
		init();
	}
	private void init() { 
		// Randomly fly off to the left or to the right
		if ((int) (Math.random()*40) >= 20) {
			randx = 3;
		} else {
			randx = -3;
		}
		randy = 5;
		fix = 0;
		update = new TargetSelector(this,"update(float)",new Object[]{0.0f});
		schedule(update);
	}
	
	
	public void update(float dt) {
		
		
		// The vertical step goes negative once fix exceeds about 7.07 (fix=7.2 gives -0.184), so
		// the sprite rises, then falls ever faster. With fix growing 0.4 per call, it is removed
		// after about 76 calls.
		setPosition(getPositionX() + randx, getPositionY() + randy - 0.1f*fix*fix);
		
		fix += 0.4;
		setRotation(getRotation()+1);
		if(fix > 30) {
			unschedule(update);
			update = null;
			getParent().removeChild(this, true);
		}
	}
}
