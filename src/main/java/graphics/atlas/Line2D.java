/*
 * Wraps a native line object created by GLView and keeps its handle.
 */
package graphics.atlas;

import mobi.teldebex.gamelib.GLView;

public class Line2D {

	public final long handle;

	public Line2D(float size) {
		handle = GLView.Line2DNew(size);
	}

}
