/* Stands in for the AChartEngine chart library (not on any registry), under the names ChartBuilder imports; only what ChartBuilder calls. */
package org.achartengine.a;

/** Bar chart type. */
public enum g {
	DEFAULT
}
