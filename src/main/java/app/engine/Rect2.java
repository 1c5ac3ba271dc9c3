package app.engine;

public final class Rect2 {
	public int top, left, right, bottom;
	/**
	 * Arguments run top, left, right, bottom, with top before left. Every reader takes left and
	 * top as x and y, and right and bottom as width and height.
	 */
	public Rect2(int t, int l, int r, int b) {
		top = t;
		left = l;
		right = r;
		bottom = b;
	}
	public Rect2() { set(0,0,0,0); }
	public void set(int t, int l, int r, int b) {
		top = t;
		left = l;
		right = r;
		bottom = b;
	}
}
