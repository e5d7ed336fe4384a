// Stand-in for AndEngine's Scene: the root entity; hands touches to its touch areas, topmost
// (last registered) first, then to its scene touch listener.
package org.andengine.entity.scene;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Scene extends Entity {
	private final List<Sprite> touchAreas = new CopyOnWriteArrayList<>();
	private IOnSceneTouchListener listener;
	private boolean bindingOnActionDown;
	/**
	 * In this stub one binding serves every pointer, while AndEngine's Scene keeps one binding per
	 * pointer ID.
	 */
	private Sprite boundArea;

	public void registerTouchArea(Sprite area) {
		touchAreas.add(area);
	}

	public void unregisterTouchArea(Sprite area) {
		touchAreas.remove(area);
	}

	public void setOnSceneTouchListener(IOnSceneTouchListener pListener) {
		listener = pListener;
	}

	public void setTouchAreaBindingOnActionDownEnabled(boolean enabled) {
		bindingOnActionDown = enabled;
	}

	public boolean onSceneTouchEvent(TouchEvent event) {
		Sprite bound = boundArea;
		if (event.isActionUp()) {
			boundArea = null;
		}
		if (bound != null && !event.isActionDown() && touchArea(bound, event)) {
			return true;
		}
		Object[] areas = touchAreas.toArray();
		for (int i = areas.length - 1; i >= 0; i--) {
			Sprite area = (Sprite) areas[i];
			if (area.isVisible() && area.contains(event.getX(), event.getY()) && touchArea(area, event)) {
				if (bindingOnActionDown && event.isActionDown()) {
					boundArea = area;
				}
				return true;
			}
		}
		return listener != null && listener.onSceneTouchEvent(this, event);
	}

	private boolean touchArea(Sprite area, TouchEvent event) {
		return area.onAreaTouched(event, event.getX() - area.getSceneX(), event.getY() - area.getSceneY());
	}
}
