/*
 * Wraps a Form whose only state is the TextView label that shows a chosen category name.
 */
package com.cyvimex.activity.other;

import android.widget.TextView;

/**
 * 持有类别表单; SubjectNameSetter 把选中的名称写入 form.label
 */
class CategoryFormHolder {
	final Form form;

	CategoryFormHolder(Form form) {
		this.form = form;
	}

	/** 显示所选名称的表单 **/
	static class Form {
		final TextView label;

		Form(TextView label) {
			this.label = label;
		}
	}
}
