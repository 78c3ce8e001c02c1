/*
 * Click handler for RemarkView's collapsed row: it hides the row, shows the remark editor and
 * focuses it, and leaves the expanded flag unchanged.
 */
package com.cyvimex.widget;

import android.view.View;

class RemarkClickListener implements View.OnClickListener {

    final RemarkView remarkView;

    RemarkClickListener(RemarkView remarkView) {
        this.remarkView = remarkView;
    }

    @Override
    public void onClick(View view) {
        remarkView.expandLayout.setVisibility(View.GONE);
        remarkView.remarkEdit.setVisibility(View.VISIBLE);
        remarkView.remarkEdit.requestFocus();
    }
}
