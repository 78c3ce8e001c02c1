/*
 * Builds a dialog in steps: the setters store a listener and a content view and return the builder
 * so calls can be chained. create() then inflates a fresh layout, fits the view into it and wires
 * the buttons. The button listeners receive this builder and the new dialog. Each create() call
 * makes a new dialog and layout, so the builder can be reused.
 */
package com.cyvimex.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.cyvimex.simple.R;

/**
 * Builds an AnimDialog from the dialog layout: the given view as content and a confirm button that
 * forwards to firstListener. The cancel button shows only when secondListener is set.
 */
public class AlertDialogBuilder {

    private Context context;

    private View view;

    /**
     * Package-private, so the button listener classes in this package can read the current
     * listener when a click happens.
     */
    DialogInterface.OnClickListener firstListener, secondListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialogBuilder setPositiveButton(DialogInterface.OnClickListener listener) {
        firstListener = listener;
        return this;
    }

    public AlertDialogBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public AnimDialog create() {
        AnimDialog dialog = new AnimDialog(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog, null);
        // Hiding the top layout leaves the dialog without a title row.
        layout.findViewById(R.id.dialog_top_layout).setVisibility(View.GONE);
        LinearLayout content = (LinearLayout) layout.findViewById(R.id.dialog_content_layout);
        // Drops any views the layout file puts in the content area, so only the caller's view
        // shows there.
        content.removeAllViews();
        if (view != null) {
            // The view fills the dialog's width and takes only the height it needs; when no view
            // is set, the content area stays empty.
            content.addView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }
        layout.findViewById(R.id.positiveButton).setOnClickListener(new FirstButtonClickListener(this, dialog));
        View cancel = layout.findViewById(R.id.negativeButton);
        if (secondListener != null) {
            cancel.setOnClickListener(new SecondButtonClickListener(this, dialog));
        } else {
            cancel.setVisibility(View.GONE);
        }
        // Set only after every button is wired, so the dialog shows the finished layout.
        dialog.setContentView(layout);
        return dialog;
    }
}
