/*
 * Gathers dialog settings through chained setters and turns them into an AnimDialog in create().
 * create() inflates the dialog layout and sizes and places the window according to the style. It
 * then fills the title, icon and buttons, and fills the content area with the first of custom
 * view, message, item list or adapter list that is set. Clicks are handled by separate listener
 * classes that receive this builder and the dialog and read the package-visible listener fields.
 * Each create() call builds a new dialog and overwrites the stored view references.
 */
package com.cyvimex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvimex.simple.R;

/**
 * Fluent builder for AnimDialog. The setters return this, and create() inflates the dialog
 * layout and fills it from whatever has been set.
 */
public class DialogBuilder {

    private ListAdapter adapter;

    private String title;

    private String message;

    private String positiveText, negativeText;

    private String titleButtonText;

    private CharSequence[] items;

    private View customView;

    private Context context;

    private ImageView iconView;

    private TextView titleView;

    private Button titleButton;

    /**
     * Used as the icon image only when iconListener is null.
     */
    private int iconResId;

    private int style = 0; // 0: bottom style, otherwise center style

    private LinearLayout topLayout;

    /**
     * Read only when the content comes from an adapter; true keeps the button row, which item
     * lists always clear.
     */
    boolean keepBottomArea = false;

    private boolean centerTitle = false;

    private LinearLayout contentLayout;

    private LinearLayout bottomLayout;

    /**
     * These are not called here; the click listener classes that receive this builder call them.
     */
    DialogInterface.OnClickListener positiveListener,
            negativeListener, itemListener, topListener, iconListener;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Items take priority over the adapter, and with neither set the list has no adapter. Item
     * clicks go to a ListItemClickListener that holds this builder and the dialog.
     */
    private ListView buildListView(final Dialog dialog) {
        ListView listView = new ListView(context);
        listView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        if (items != null) {
            listView.setAdapter(new ArrayAdapter<CharSequence>(context, R.layout.simple_listitem, R.id.text,
                    items));
        } else if (adapter != null) {
            listView.setAdapter(adapter);
        }
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setOnItemClickListener(new ListItemClickListener(this, dialog));
        return listView;
    }

    public DialogBuilder setStyle(int style) {
        this.style = style;
        return this;
    }

    public DialogBuilder setItems(int listResId,
            android.content.DialogInterface.OnClickListener listener) {
        // The string array is read from resources at once, so the id must name a string array.
        items = context.getResources().getStringArray(listResId);
        itemListener = listener;
        return this;
    }

    public DialogBuilder setCustomView(View v) {
        customView = v;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setPositiveButton(String text,
            android.content.DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public AnimDialog create() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog itself uses the Dialog style; the window animation is picked below according
        // to style.
        AnimDialog customDialog = new AnimDialog(context, R.style.Dialog);

        View view = inflater.inflate(R.layout.dialog, null);
        customDialog.addContentView(view, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        topLayout = (LinearLayout) view.findViewById(R.id.dialog_top_layout);
        contentLayout = (LinearLayout) view.findViewById(R.id.dialog_content_layout);
        bottomLayout = (LinearLayout) view.findViewById(R.id.dialog_bottom_layout);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width of the default display in pixels, less a margin that depends on the style: on a
        // 1080 px display the bottom style gives 1068 px and the centered style gives 1048 px.
        int width = wm.getDefaultDisplay().getWidth();

        Window dialogWindow = customDialog.getWindow();
        if (style == 0) {
            width -= 12;
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setLayout(width, LayoutParams.WRAP_CONTENT);
            dialogWindow.setWindowAnimations(R.style.dialog_anim_style2);
            dialogWindow.setBackgroundDrawableResource(R.color.vifrification);
        } else {
            width -= 32;
            dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            dialogWindow.setLayout(width, LayoutParams.WRAP_CONTENT);
            dialogWindow.setWindowAnimations(R.style.dialog_anim_style);
            dialogWindow.setBackgroundDrawableResource(R.color.vifrification);
        }

        // The title button is shown only when its text is set.
        if (titleButtonText != null) {
            titleButton = (Button) view.findViewById(R.id.titleButton);
            titleButton.setVisibility(View.VISIBLE);
            titleButton.setText(titleButtonText);
            titleButton.setOnClickListener(new TitleButtonClickListener(this, customDialog));
        }

        iconView = (ImageView) view.findViewById(R.id.icon);
        titleView = (TextView) view.findViewById(R.id.title);
        if (centerTitle) {
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        titleView.setText(title);

        // With an icon listener the icon gets a click handler but keeps the image from the layout;
        // otherwise iconResId is set as its image.
        if (iconListener != null) {
            iconView.setOnClickListener(new IconClickListener(this, customDialog));
        } else {
            iconView.setImageResource(iconResId);
        }

        // With no text the button is hidden; with text but no listener the button is shown but
        // does nothing when clicked.
        if (positiveText != null) {
            Button positiveButton = (Button) view.findViewById(R.id.positiveButton);
            positiveButton.setText(positiveText);
            if (positiveListener != null) {
                positiveButton.setOnClickListener(new PositiveButtonClickListener(this, customDialog));
            }
        } else {
            view.findViewById(R.id.positiveButton).setVisibility(View.GONE);
        }

        // Same rules as the positive button.
        if (negativeText != null) {
            Button negativeButton = (Button) view.findViewById(R.id.negativeButton);
            negativeButton.setText(negativeText);
            if (negativeListener != null) {
                negativeButton.setOnClickListener(new NegativeButtonClickListener(this, customDialog));
            }
        } else {
            view.findViewById(R.id.negativeButton).setVisibility(View.GONE);
        }

        // Only one content source is used, in this order: custom view, message, items, adapter. So
        // a message hides an item list that was also set.
        if (customView != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(customView, new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));
        } else if (message != null) {
            TextView messageView = (TextView) view.findViewById(R.id.message);
            messageView.setText(message);
        } else if (items != null) {
            // An item list also clears the bottom area, so the buttons disappear and choosing an
            // item is the only action left.
            contentLayout.removeAllViews();
            contentLayout.addView(buildListView(customDialog), new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            bottomLayout.removeAllViews();
        } else if (adapter != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(buildListView(customDialog), new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            if (!keepBottomArea) {
                bottomLayout.removeAllViews();
            }
        } else {
            // With no content set the area is emptied, which removes the layout's message view as
            // well.
            contentLayout.removeAllViews();
        }
        customDialog.setContentView(view);

        return customDialog;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setNegativeButton(String text,
            android.content.DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

}
