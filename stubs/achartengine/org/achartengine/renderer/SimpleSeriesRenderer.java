/* Stands in for the AChartEngine chart library (not on any registry), under its public names; only what ChartBuilder calls. */
package org.achartengine.renderer;

/** Renderer of one series: its colour. */
public class SimpleSeriesRenderer {

	public int color;

	public void setColor(int color) {
		this.color = color;
	}
}
