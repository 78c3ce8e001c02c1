/*
 * Adapter for the flow screen's main list, reading map rows from the list given at construction
 * and reusing convertView when offered. Each bind sets all four text views, so a reused view keeps
 * nothing from its last row. The presence of cTotal decides whether a row is drawn as a debt payee
 * summary or as an entry.
 */
package com.cyvimex.activity.flow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvimex.simple.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the main list. Debt payee rows (payeeName, aTotal, bTotal, cTotal as Double) show the
 * amount lent or owed, what was repaid and what is left; entry rows show date, subjects, payee,
 * remark and amount.
 */
class MainAdapter extends BaseAdapter {

	final FlowActivity owner;
	private final List data;

	MainAdapter(FlowActivity owner, List data) {
		this.owner = owner;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Null-safe toString, so absent keys show as empty text instead of "null".
	 */
	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(owner).inflate(R.layout.detail_main_item, parent, false);
		}
		Map row = (Map) data.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.detail_item_title);
		TextView date = (TextView) convertView.findViewById(R.id.detail_item_date);
		TextView note = (TextView) convertView.findViewById(R.id.detail_item_note);
		TextView amount = (TextView) convertView.findViewById(R.id.detail_item_amount);
		// In TO_RECV mode the note reads lent and received; in any other mode it reads borrowed
		// and repaid.
		if (row.containsKey("cTotal")) {
			boolean recv = owner.detailMode == DetailMode.TO_RECV;
			title.setText(text(row.get("payeeName")));
			date.setText("");
			note.setText((recv ? "借出 " : "借入 ") + owner.formatAmount(text(row.get("aTotal")))
					+ (recv ? "  已收 " : "  已还 ") + owner.formatAmount(text(row.get("bTotal"))));
			amount.setText(owner.formatAmount(text(row.get("cTotal"))));
		} else {
			String mate = text(row.get("mateSubjectName"));
			// Without a mate subject, the title is just the subject name; with one, subjects A and
			// B read "A - B".
			title.setText(text(row.get("subjectName")) + (mate.length() == 0 ? "" : " - " + mate));
			String time = text(row.get("tradeTime"));
			// Keeps only the first ten characters of tradeTime; shorter values show whole.
			date.setText(time.length() > 10 ? time.substring(0, 10) : time);
			// Empty fields leave extra spaces, so trimming and collapsing whitespace turns a blank
			// payee with type X and remark Y into "X Y".
			note.setText((text(row.get("bizTypeName")) + " " + text(row.get("payeeName")) + " "
					+ text(row.get("remark"))).trim().replaceAll("\\s+", " "));
			amount.setText(owner.formatAmount(text(row.get("amount"))));
		}
		return convertView;
	}
}
