/*
 * Remark field shown either as a collapsed row or as a visible text editor. setRemark chooses the
 * state from the text and stores it, and updateVisibility applies it. A click on the collapsed row
 * opens the editor through RemarkClickListener, which uses the package-visible expandLayout and
 * remarkEdit. getRemark always reads the editor's text, whichever state is shown.
 */
package com.cyvimex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvimex.simple.R;

public class RemarkView extends LinearLayout {

    private boolean expanded;

    LinearLayout expandLayout;

    private ImageView expandIcon;

    EditText remarkEdit;

    private String remark;

    private View.OnClickListener expandClickListener = new RemarkClickListener(this);

    public RemarkView(Context context) {
        this(context, null);
    }

    public RemarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.remark_layout, this);
        expandLayout = (LinearLayout) this.findViewById(R.id.remark_expand_layout);
        expandLayout.setOnClickListener(expandClickListener);
        expandIcon = (ImageView) this.findViewById(R.id.remark_icon_expand);
        remarkEdit = (EditText) this.findViewById(R.id.remark_remark_edit);
        expanded = false;
    }

    private void updateVisibility() {
        if (expanded) {
            expandLayout.setVisibility(View.GONE);
            remarkEdit.setVisibility(View.VISIBLE);
            remarkEdit.setText(remark);
            // Clearing focus means a remark set from code does not leave the editor focused.
            remarkEdit.clearFocus();
        } else {
            expandLayout.setVisibility(View.VISIBLE);
            remarkEdit.setVisibility(View.GONE);
            remarkEdit.setText(remark);
        }
    }

    public String getRemark() {
        // The result is trimmed, so a remark made only of spaces comes back as an empty string.
        return remarkEdit.getText().toString().trim();
    }

    public void setRemark(String remark) {
        // Null and empty both collapse the field and store an empty string; any other text, even
        // spaces, opens the editor.
        if (remark == null || "".equals(remark)) {
            this.expanded = false;
            this.remark = "";
        } else {
            this.expanded = true;
            this.remark = remark;
        }
        updateVisibility();
    }
}
