/* Stands in for the AChartEngine chart library (not on any registry), under its public names; only what ChartBuilder calls. */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

/** The chart view: draws each series as plain bars at x = 1, 2, ... with the x labels below. */
public class GraphicalView extends View {

	public final XYMultipleSeriesDataset dataset;
	public final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(renderer.backgroundColor);
		float text = 12 * getResources().getDisplayMetrics().density;
		float w = getWidth(), h = getHeight() - 2 * text;
		double xRange = renderer.xMax - renderer.xMin, yRange = renderer.yMax - renderer.yMin;
		if (w <= 0 || h <= 0 || xRange <= 0 || yRange <= 0)
			return;
		float unit = (float) (w / xRange);
		float zero = (float) (h * renderer.yMax / yRange);
		paint.setTextSize(text);
		paint.setColor(renderer.labelsColor);
		if (renderer.showAxes)
			canvas.drawLine(0, zero, w, zero, paint);
		if (renderer.showLabels)
			for (Map.Entry<Double, String> label : renderer.labels.entrySet())
				canvas.drawText(String.valueOf(label.getValue()), (float) ((label.getKey() - renderer.xMin) * unit)
						- paint.measureText(String.valueOf(label.getValue())) / 2, h + 1.5f * text, paint);
		for (int s = 0; s < dataset.series.size(); s++) {
			CategorySeries series = dataset.series.get(s);
			if (s < renderer.renderers.size())
				paint.setColor(renderer.renderers.get(s).color);
			for (int i = 0; i < series.values.size(); i++) {
				float x = (float) ((i + 1 - renderer.xMin) * unit);
				float y = (float) (h * (renderer.yMax - series.values.get(i)) / yRange);
				canvas.drawRect(x - unit / 4, Math.min(y, zero), x + unit / 4, Math.max(y, zero), paint);
			}
		}
	}
}
