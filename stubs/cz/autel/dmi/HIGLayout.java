package cz.autel.dmi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for HIGLayout (cz.autel.dmi, not served by any registry): a grid of columns and rows,
 * 1-based. A size above 0 is fixed in pixels, 0 takes the largest preferred size of the cell's
 * components, -n makes the column or row as large as column or row n. A column or row that the
 * arrays don't declare takes its components' preferred size. Weighted columns and rows share the
 * space left over, in proportion to their weights.
 */
public class HIGLayout implements LayoutManager2 {

	private final int[] widths;
	private final int[] heights;
	private final Map<Integer, Integer> columnWeights = new HashMap<>();
	private final Map<Integer, Integer> rowWeights = new HashMap<>();
	private final Map<Component, HIGConstraints> constraints = new HashMap<>();

	public HIGLayout(int[] widths, int[] heights) {
		this.widths = widths.clone();
		this.heights = heights.clone();
	}

	public void setColumnWeight(int column, int weight) {
		columnWeights.put(column, weight);
	}

	public void setRowWeight(int row, int weight) {
		rowWeights.put(row, weight);
	}

	public void addLayoutComponent(Component component, Object constraint) {
		constraints.put(component, constraint == null ? new HIGConstraints() : (HIGConstraints) constraint);
	}

	public void addLayoutComponent(String name, Component component) {
		addLayoutComponent(component, null);
	}

	public void removeLayoutComponent(Component component) {
		constraints.remove(component);
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		return new Dimension(sum(sizes(parent, true)) + insets.left + insets.right,
				sum(sizes(parent, false)) + insets.top + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	public void invalidateLayout(Container parent) {
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int[] columns = stretch(sizes(parent, true), columnWeights, parent.getWidth() - insets.left - insets.right);
		int[] rows = stretch(sizes(parent, false), rowWeights, parent.getHeight() - insets.top - insets.bottom);
		for (Component component : parent.getComponents()) {
			HIGConstraints c = constraints.get(component);
			if (c == null || !component.isVisible()) {
				continue;
			}
			int x = insets.left + offset(columns, c.column);
			int y = insets.top + offset(rows, c.row);
			int w = offset(columns, c.column + c.width) - offset(columns, c.column);
			int h = offset(rows, c.row + c.height) - offset(rows, c.row);
			Dimension preferred = component.getPreferredSize();
			int[] across = place(x, w, preferred.width, c.anchor.indexOf('l') >= 0, c.anchor.indexOf('r') >= 0);
			int[] down = place(y, h, preferred.height, c.anchor.indexOf('t') >= 0, c.anchor.indexOf('b') >= 0);
			component.setBounds(across[0], down[0], across[1], down[1]);
		}
	}

	private static int[] place(int start, int cell, int preferred, boolean first, boolean last) {
		if (first && last) {
			return new int[] { start, cell };
		}
		int size = Math.min(preferred, cell);
		if (first) {
			return new int[] { start, size };
		}
		return new int[] { last ? start + cell - size : start + (cell - size) / 2, size };
	}

	/** Sizes of columns (or rows) 1..n at index 1..n. */
	private int[] sizes(Container parent, boolean horizontal) {
		int[] declared = horizontal ? widths : heights;
		int count = declared.length;
		for (Map.Entry<Component, HIGConstraints> entry : constraints.entrySet()) {
			HIGConstraints c = entry.getValue();
			count = Math.max(count, horizontal ? c.column + c.width - 1 : c.row + c.height - 1);
		}
		int[] sizes = new int[count + 1];
		for (Component component : parent.getComponents()) {
			HIGConstraints c = constraints.get(component);
			if (c == null || !component.isVisible() || (horizontal ? c.width : c.height) != 1) {
				continue;
			}
			int index = horizontal ? c.column : c.row;
			Dimension preferred = component.getPreferredSize();
			sizes[index] = Math.max(sizes[index], horizontal ? preferred.width : preferred.height);
		}
		for (int i = 1; i <= declared.length; i++) {
			if (declared[i - 1] > 0) {
				sizes[i] = declared[i - 1];
			}
		}
		for (int i = 1; i <= declared.length; i++) {
			int other = -declared[i - 1];
			if (other > 0 && other < sizes.length) {
				sizes[i] = sizes[other] = Math.max(sizes[i], sizes[other]);
			}
		}
		return sizes;
	}

	private static int[] stretch(int[] sizes, Map<Integer, Integer> weights, int available) {
		int total = 0;
		for (Map.Entry<Integer, Integer> entry : weights.entrySet()) {
			if (entry.getKey() < sizes.length) {
				total += entry.getValue();
			}
		}
		int extra = available - sum(sizes);
		int[] result = sizes.clone();
		for (Map.Entry<Integer, Integer> entry : weights.entrySet()) {
			int i = entry.getKey();
			if (total > 0 && i < sizes.length) {
				result[i] = Math.max(0, sizes[i] + extra * entry.getValue() / total);
			}
		}
		return result;
	}

	private static int offset(int[] sizes, int index) {
		int offset = 0;
		for (int i = 1; i < index && i < sizes.length; i++) {
			offset += sizes[i];
		}
		return offset;
	}

	private static int sum(int[] sizes) {
		return offset(sizes, sizes.length);
	}
}
