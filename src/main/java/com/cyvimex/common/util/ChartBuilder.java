package com.cyvimex.common.util;

import android.content.Context;
import android.graphics.Color;

import java.util.List;
import java.util.Map;

import com.cyvimex.common.core.Logger;
import org.achartengine.e_2;
import org.achartengine.a.g;
import org.achartengine.b.a;
import org.achartengine.b.c;
import org.achartengine.c.d;
import org.achartengine.c.f;

public class ChartBuilder {

	public static org.achartengine.f createChartView(Context context,List<Map<String,Object>> data){

		org.achartengine.c.d renderer = buildRenderer(data);
		for(int i=0;i<data.size();i++){
			renderer.a(i+1, (String)data.get(i).get("类别"));
		}

        return e_2.a(context, buildDataset(data), renderer, g.DEFAULT);
	}
	
    public static d buildRenderer(List<Map<String,Object>> data) {
    	Double[] arrays = new Double[data.size()];
    	Double max=0.0;
    	Double min=0.0;
    	for(int i=0;i<data.size();i++){
    		arrays[i]=Double.parseDouble((String) data.get(i).get("金额"));
    	}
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
        d renderer = new d();
        f r = new f();
        r.a(Color.RED);
        renderer.a(r);
        Double margin=(max-min)*0.15;
        if(max==min || min>0){
        	margin=max*0.15>=0?max*0.15:-1*max*0.15;
        }else if(max<0){
        	margin=min*0.15>=0?min*0.15:-1*min*0.15;
        }
        renderer.a(0.5);
        renderer.b(data.size()+0.5);
        renderer.c(min>=0?0:min-margin);
        renderer.d(max<=0?0:margin+max);
        renderer.d(true);
        renderer.a(true);
        renderer.n(Color.TRANSPARENT);
        renderer.e(1.0);
        renderer.b(false);
        renderer.c(true);
        renderer.p(0xFFFFFF);
        renderer.b(Color.parseColor("#8B4513"));
        return renderer;
    }

    public static c buildDataset(List<Map<String,Object>> data) {

    	c dataset = new c();
        a series = new a("exampleapp记账");
        for(Map<String,Object> map:data){
        	series.a(Double.parseDouble((String) map.get("金额")));
        }
        dataset.a(series.b());
        return dataset;
    }
	
}
