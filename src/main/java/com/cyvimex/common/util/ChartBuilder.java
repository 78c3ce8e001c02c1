/*
 * Builds an achartengine bar chart from row maps, one bar per row: the "金额" string is the bar
 * height and "类别" is its X label. createChartView pairs the renderer from buildRenderer with the
 * dataset from buildDataset. Both walk the rows in the same order, so label i+1 matches bar i+1.
 */
package com.cyvimex.common.util;

import android.content.Context;
import android.graphics.Color;

import java.util.List;
import java.util.Map;

import com.cyvimex.common.core.Logger;
import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartBuilder {

	public static GraphicalView createChartView(Context context,List<Map<String,Object>> data){

		XYMultipleSeriesRenderer renderer = buildRenderer(data);
		for(int i=0;i<data.size();i++){
			// Labels at X = 1..n fit inside the 0.5 to n+0.5 range that buildRenderer sets.
			renderer.addXTextLabel(i+1, (String)data.get(i).get("类别"));
		}

        return ChartFactory.getBarChartView(context, buildDataset(data), renderer, BarChart.Type.DEFAULT);
	}
	
    public static XYMultipleSeriesRenderer buildRenderer(List<Map<String,Object>> data) {
    	Double[] arrays = new Double[data.size()];
    	Double max=0.0;
    	Double min=0.0;
    	for(int i=0;i<data.size();i++){
    		// Each amount must be a String holding a number, or this line throws.
    		arrays[i]=Double.parseDouble((String) data.get(i).get("金额"));
    	}
    	// One swap pass carries the largest value to the end, and the second pass reuses the array
    	// to carry the smallest there; e.g. 30, 80, 10 gives max 80, then min 10. An empty list
    	// keeps both at 0.
    	if(arrays.length>0){
    		//冒泡排序算法，找最大值
    		for(int i=1;i<arrays.length;i++){
    			if(arrays[i-1]>arrays[i]){
					Double temp=arrays[i];
					arrays[i]=arrays[i-1];
					arrays[i-1]=temp;
    			}
    		}
    		max=arrays[arrays.length-1];
    	}
    	Logger.log("最大金额值：",max.toString());
    	if(arrays.length>0){
    		//冒泡排序算法，找最小值
    		for(int i=1;i<arrays.length;i++){
    			if(arrays[i-1]<arrays[i]){
					Double temp=arrays[i];
					arrays[i]=arrays[i-1];
					arrays[i-1]=temp;
    			}
    		}
    		min=arrays[arrays.length-1];
    	}
    	Logger.log("最小金额值：",min.toString());
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        SimpleSeriesRenderer r = new SimpleSeriesRenderer();
        r.setColor(Color.RED);
        renderer.addSeriesRenderer(r);
        Double margin=(max-min)*0.15;
        // Padding is 15% of the range when values straddle zero, otherwise 15% of max (all
        // positive or equal) or of min (all negative); e.g. 20..80 gives a padding of 12 and a Y
        // axis of 0..92.
        if(max==min || min>0){
        	margin=max*0.15>=0?max*0.15:-1*max*0.15;
        }else if(max<0){
        	margin=min*0.15>=0?min*0.15:-1*min*0.15;
        }
        renderer.setXAxisMin(0.5);
        renderer.setXAxisMax(data.size()+0.5);
        // A non-negative minimum pins the bottom to 0 and a non-positive maximum pins the top to
        // 0, so zero stays on the axis.
        renderer.setYAxisMin(min>=0?0:min-margin);
        renderer.setYAxisMax(max<=0?0:margin+max);
        renderer.setShowLabels(true);
        renderer.setShowAxes(true);
        renderer.setBackgroundColor(Color.TRANSPARENT);
        renderer.setBarSpacing(1.0);
        renderer.setZoomEnabled(false);
        renderer.setPanEnabled(true);
        renderer.setGridColor(0xFFFFFF);
        renderer.setLabelsColor(Color.parseColor("#8B4513"));
        return renderer;
    }

    public static XYMultipleSeriesDataset buildDataset(List<Map<String,Object>> data) {

    	XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        CategorySeries series = new CategorySeries("exampleapp记账");
        for(Map<String,Object> map:data){
        	series.add(Double.parseDouble((String) map.get("金额")));
        }
        dataset.addSeries(series.toXYSeries());
        return dataset;
    }
	
}
