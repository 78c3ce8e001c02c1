/* Stands in for the AChartEngine chart library (not on any registry), under its public names; only what ChartBuilder calls. */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Renderer of the chart: x labels, series renderers, axis ranges, colours and switches. */
public class XYMultipleSeriesRenderer {

	public final Map<Double, String> labels = new TreeMap<Double, String>();
	public final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	public double xMin, xMax, yMin, yMax, barSpacing;
	public int backgroundColor = Color.TRANSPARENT, labelsColor = Color.GRAY, gridColor;
	public boolean showLabels, showAxes, zoom, pan;

	public void addXTextLabel(double x, String text) {
		labels.put(x, text);
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void setXAxisMin(double v) {
		xMin = v;
	}

	public void setXAxisMax(double v) {
		xMax = v;
	}

	public void setYAxisMin(double v) {
		yMin = v;
	}

	public void setYAxisMax(double v) {
		yMax = v;
	}

	public void setBarSpacing(double v) {
		barSpacing = v;
	}

	public void setShowAxes(boolean v) {
		showAxes = v;
	}

	public void setZoomEnabled(boolean v) {
		zoom = v;
	}

	public void setPanEnabled(boolean v) {
		pan = v;
	}

	public void setShowLabels(boolean v) {
		showLabels = v;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}
}
