/* Stands in for the AChartEngine chart library (not on any registry), under the names ChartBuilder imports; only what ChartBuilder calls. */
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

/** The dataset: the series to draw. */
public class c {

	public final List<a> series = new ArrayList<a>();

	public void a(a s) {
		series.add(s);
	}
}
