/* Stands in for the AChartEngine chart library (not on any registry), under its public names; only what ChartBuilder calls. */
package org.achartengine.chart;

/** The bar chart; only its type is needed here. */
public class BarChart {

	/** Bar chart type. */
	public enum Type {
		DEFAULT
	}
}
