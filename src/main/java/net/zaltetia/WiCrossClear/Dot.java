/*
 * A short-lived sprite. Each constructor schedules update on every frame, and update counts the
 * calls, then unschedules itself and detaches from its parent once the count passes 50.
 */
package net.zaltetia.WiCrossClear;

import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.utils.TargetSelector;

public class Dot extends Sprite {

	private TargetSelector update;
	private float fix;
	public Dot(int pointer) {
		super(pointer);
		init();
		
	}

	public Dot(Texture2D tex) {
		super(tex);
		init();
	}

	public Dot(Texture2D tex, WYRect texRect) {
		super(tex, texRect);
		init();
	}
	private void init() { 
		fix = 0;
		update = new TargetSelector(this,"update(float)",new Object[]{0.0f});
		schedule(update);
	}
	// Removes itself from the parent after 50 frames
	public void update(float dt) {
		fix += 1f;
		// The count ignores dt, so lifetime is a number of calls, not seconds: fix reaches 51 on
		// the 51st call.
		if(fix > 50) {
			unschedule(update);
			update = null;
			getParent().removeChild(this, true);
			
		}
		
	}

}
