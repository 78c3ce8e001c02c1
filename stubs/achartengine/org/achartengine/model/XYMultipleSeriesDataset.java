/* Stands in for the AChartEngine chart library (not on any registry), under its public names; only what ChartBuilder calls. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The dataset: the series to draw. */
public class XYMultipleSeriesDataset {

	public final List<CategorySeries> series = new ArrayList<CategorySeries>();

	public void addSeries(CategorySeries s) {
		series.add(s);
	}
}
