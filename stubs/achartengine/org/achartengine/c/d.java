/* Stands in for the AChartEngine chart library (not on any registry), under the names ChartBuilder imports; only what ChartBuilder calls. */
package org.achartengine.c;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Renderer of the chart: x labels, series renderers, axis ranges, colours and switches. */
public class d {

	public final Map<Double, String> labels = new TreeMap<Double, String>();
	public final List<f> renderers = new ArrayList<f>();
	public double xMin, xMax, yMin, yMax, barSpacing;
	public int backgroundColor = Color.TRANSPARENT, labelsColor = Color.GRAY, gridColor;
	public boolean showLabels, showAxes, zoom, pan;

	public void a(double x, String text) {
		labels.put(x, text);
	}

	public void a(f renderer) {
		renderers.add(renderer);
	}

	public void a(double v) {
		xMin = v;
	}

	public void b(double v) {
		xMax = v;
	}

	public void c(double v) {
		yMin = v;
	}

	public void d(double v) {
		yMax = v;
	}

	public void e(double v) {
		barSpacing = v;
	}

	public void a(boolean v) {
		showAxes = v;
	}

	public void b(boolean v) {
		zoom = v;
	}

	public void c(boolean v) {
		pan = v;
	}

	public void d(boolean v) {
		showLabels = v;
	}

	public void n(int color) {
		backgroundColor = color;
	}

	public void p(int color) {
		gridColor = color;
	}

	public void b(int color) {
		labelsColor = color;
	}
}
