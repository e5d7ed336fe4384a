// Stand-in for AndEngine's TextOptions (nothing is drawn, so the alignment has no effect).
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

public class TextOptions {
	public TextOptions(HorizontalAlign pHorizontalAlign) {
	}
}
