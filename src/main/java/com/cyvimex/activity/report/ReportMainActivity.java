/*
 * Builds a bar chart of the current month's summary rows: each row's subjectId is looked up as a
 * Subject, its name is added under the "类别" key, and ChartBuilder draws the rows in the report
 * layout, filling it.
 */
package com.cyvimex.activity.report;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.util.ChartBuilder;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Subject;
import com.cyvimex.simple.R;

import java.util.List;
import java.util.Map;

/**
 * 报表: this month's expense by category, as a bar chart.
 */
public class ReportMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_main);
		DataManager dataManager = new DataManager(context);
		// The "4" and "0" arguments and the month bounds from DateUtil select the rows; each row
		// is a Map carrying a String subjectId.
		List rows = dataManager.querySummary("4", "0", null, DateUtil.getMonthStart(), DateUtil.getMonthEnd(), null, null);
		// ChartBuilder labels each bar with "类别": the category's name
		for (Object row : rows) {
			Map map = (Map) row;
			// A subjectId that matches no Subject gives an empty label rather than dropping the
			// row.
			Subject subject = (Subject) dataManager.findById(Integer.parseInt((String) map.get("subjectId")), Subject.class);
			map.put("类别", subject == null ? "" : subject.getSubjectName());
		}
		LinearLayout chartLayout = (LinearLayout) findViewById(R.id.report_chart_layout);
		chartLayout.addView(ChartBuilder.createChartView(context, rows), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
