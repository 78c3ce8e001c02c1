/* Stands in for the AChartEngine chart library (not on any registry), under the names ChartBuilder imports; only what ChartBuilder calls. */
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

/** A category series: one value per category, in order. */
public class a {

	public final String title;
	public final List<Double> values = new ArrayList<Double>();

	public a(String title) {
		this.title = title;
	}

	public void a(double value) {
		values.add(value);
	}

	/** The series as the dataset takes it. */
	public a b() {
		return this;
	}
}
