/* Stands in for the AChartEngine chart library (not on any registry), under its public names; only what ChartBuilder calls. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A category series: one value per category, in order. */
public class CategorySeries {

	public final String title;
	public final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public void add(double value) {
		values.add(value);
	}

	/** The series as the dataset takes it. */
	public CategorySeries toXYSeries() {
		return this;
	}
}
