/* Stands in for the AChartEngine chart library (not on any registry), under the names ChartBuilder imports; only what ChartBuilder calls. */
package org.achartengine.c;

/** Renderer of one series: its colour. */
public class f {

	public int color;

	public void a(int color) {
		this.color = color;
	}
}
