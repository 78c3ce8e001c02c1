/*
 * Holds one CategoryFormHolder.Form reference, fixed when the holder is constructed.
 */
package com.cyvimex.activity.other;

/**
 * 持有科目表单; ParentNameSetter 把选中的父类别名称写入 form.label
 */
class SubjectFormHolder {
	final CategoryFormHolder.Form form;

	SubjectFormHolder(CategoryFormHolder.Form form) {
		this.form = form;
	}
}
