// Stand-in for AndEngine's VertexBufferObjectManager (nothing is drawn).
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
