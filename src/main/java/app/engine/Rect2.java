package app.engine;

public final class Rect2 {
	public int top, left, width, height;
	/**
	 * Arguments run top, left, width, height, with top before left. Every reader takes left and
	 * top as x and y.
	 */
	public Rect2(int top, int left, int width, int height) {
		this.top = top;
		this.left = left;
		this.width = width;
		this.height = height;
	}
	public Rect2() { set(0,0,0,0); }
	public void set(int top, int left, int width, int height) {
		this.top = top;
		this.left = left;
		this.width = width;
		this.height = height;
	}
}
