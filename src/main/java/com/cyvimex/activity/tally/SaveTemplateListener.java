/*
 * Handles the confirm button of the template-name dialog. It copies biz type, account, category,
 * payee, remark and tags from the activity into a new Template and inserts it for the current
 * tenant. It then broadcasts com.cyvimex.template.changed before closing the dialog.
 */
package com.cyvimex.activity.tally;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.cyvimex.domain.Tag;
import com.cyvimex.domain.Template;

/**
 * Stores the current income/expense entry as a named template and tells the drop panel.
 */
class SaveTemplateListener implements DialogInterface.OnClickListener {

	final TallyActivity activity;
	private final EditText nameEdit;

	SaveTemplateListener(TallyActivity activity, EditText nameEdit) {
		this.activity = activity;
		this.nameEdit = nameEdit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String name = nameEdit.getText().toString().trim();
		// An empty or blank name shows a toast and returns before anything is stored.
		if (name.length() == 0) {
			activity.showShortToast("请输入模板名称!");
			return;
		}
		Template template = new Template();
		template.setTemplateName(name);
		template.setBizTypeId(activity.bizTypeId);
		template.setAccountId(activity.account.getAccountId());
		template.setCategoryId(activity.category.getSubjectId());
		template.setPayeeId(activity.payee == null ? null : activity.payee.getPayeeId());
		template.setRemark(activity.remarkHelper.getRemark());
		StringBuilder tags = new StringBuilder();
		for (int i = 0; activity.tags != null && i < activity.tags.size(); i++) {
			// Tag ids are joined with ';', the form DropItemClickListener splits again; ids x and
			// y become "x;y", and no tags give an empty string.
			tags.append(i > 0 ? ";" : "").append(((Tag) activity.tags.get(i)).getTagId());
		}
		template.setTags(tags.toString());
		template.setTenantId(activity.getTenantId());
		activity.tallyService.insert(template);
		activity.sendBroadcast(new Intent("com.cyvimex.template.changed"));
		dialog.dismiss();
	}
}
