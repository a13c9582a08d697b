package cz.autel.dmi;

/**
 * Stand-in for HIGLayout's HIGConstraints (not served by any registry): the cell of a component
 * in a {@link HIGLayout}, 1-based. The anchor letters "l", "r", "t", "b" stretch the component to
 * those sides of its cell; rc(r,c) and rcwh(...) fill the cell; "" centres it at its preferred size.
 */
public class HIGConstraints {

	int row = 1;
	int column = 1;
	int width = 1;
	int height = 1;
	String anchor = "lrtb";

	public HIGConstraints rc(int r, int c) {
		return rcwh(r, c, 1, 1);
	}

	public HIGConstraints rc(int r, int c, String anchors) {
		HIGConstraints result = rcwh(r, c, 1, 1);
		result.anchor = anchors;
		return result;
	}

	public HIGConstraints rcwh(int r, int c, int w, int h) {
		HIGConstraints result = new HIGConstraints();
		result.row = r;
		result.column = c;
		result.width = w;
		result.height = h;
		return result;
	}
}
