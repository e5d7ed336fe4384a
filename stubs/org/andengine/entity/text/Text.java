// Stand-in for AndEngine's Text: an entity holding a string.
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends Entity {
	private CharSequence text;

	/**
	 * Ignores pMaxLength, whereas AndEngine's Text throws on longer text.
	 */
	public Text(float pX, float pY, Font pFont, CharSequence pText, int pMaxLength, TextOptions pTextOptions,
			VertexBufferObjectManager vbom) {
		super(pX, pY);
		text = pText;
	}

	public CharSequence getText() {
		return text;
	}

	public void setText(CharSequence pText) {
		text = pText;
	}
}
