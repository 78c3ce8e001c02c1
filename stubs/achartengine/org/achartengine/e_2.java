/* Stands in for the AChartEngine chart library (not on any registry), under the names ChartBuilder imports; only what ChartBuilder calls. */
package org.achartengine;

import android.content.Context;

import org.achartengine.a.g;
import org.achartengine.b.c;
import org.achartengine.c.d;

/** The chart factory: a bar chart view of the dataset. */
public class e_2 {

	public static f a(Context context, c dataset, d renderer, g type) {
		return new f(context, dataset, renderer);
	}
}
