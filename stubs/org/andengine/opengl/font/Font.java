// Stand-in for AndEngine's Font (nothing is drawn, so there is nothing to upload on load).
package org.andengine.opengl.font;

public class Font {
	public void load() {
	}
}
