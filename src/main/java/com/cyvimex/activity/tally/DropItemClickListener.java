/*
 * When a template row of the drop panel is tapped, this sets the activity's biz type from the
 * template, redraws the form and hides the panel. It then posts itself to the amount field, so the
 * remaining fields are filled on a later pass of the UI thread. The template is kept in a field
 * between the click and that run. Account and category change only when the template has them.
 * Payee, tags and remark are always replaced, so a template without them clears those fields.
 */
package com.cyvimex.activity.tally;

import android.view.View;
import android.widget.AdapterView;

import com.cyvimex.domain.Account;
import com.cyvimex.domain.Payee;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Tag;
import com.cyvimex.domain.Template;

import java.util.ArrayList;

/**
 * Applies a saved template: its biz type at once, then (posted after the template's default loaders)
 * its account, category, payee, tags and remark.
 */
class DropItemClickListener implements AdapterView.OnItemClickListener, Runnable {

	final TallyActivity activity;
	private Template template;

	DropItemClickListener(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		template = (Template) activity.dropItems.get(position);
		activity.bizTypeId = template.getBizTypeId();
		activity.bizType = activity.tallyService.findBizType(activity.bizTypeId);
		activity.refreshBizTemplate();
		activity.hideDropLayout();
		activity.amountText.post(this);
	}

	@Override
	public void run() {
		if (template.getAccountId() != null) {
			activity.showAccount(false, (Account) activity.tallyService.findById(template.getAccountId(), Account.class));
		}
		if (template.getCategoryId() != null) {
			activity.showCategory((Subject) activity.tallyService.findById(template.getCategoryId(), Subject.class));
		}
		activity.payee = template.getPayeeId() == null ? null
				: (Payee) activity.tallyService.findById(template.getPayeeId(), Payee.class);
		activity.payeeText.setText(activity.payee == null ? "" : activity.payee.getPayeeName());
		activity.tags = new ArrayList();
		// Tags are stored as ids joined by ';'. A null string gives one empty id, which is
		// skipped, and ids that findTag cannot resolve are dropped; for example "a;;b" looks up
		// only a and b.
		for (String tagId : (template.getTags() == null ? "" : template.getTags()).split(";")) {
			Tag tag = tagId.length() > 0 ? activity.tallyService.findTag(tagId) : null;
			if (tag != null) {
				activity.tags.add(tag);
			}
		}
		activity.showTags(activity.tags);
		activity.remarkHelper.setRemark(template.getRemark());
	}
}
