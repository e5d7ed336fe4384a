// Stand-in for AndEngine's TextureOptions.
package org.andengine.opengl.texture;

public enum TextureOptions {
	DEFAULT, BILINEAR, BILINEAR_PREMULTIPLYALPHA
}
