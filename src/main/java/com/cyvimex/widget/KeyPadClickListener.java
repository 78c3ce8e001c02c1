package com.cyvimex.widget;

import android.view.View;
import android.widget.TextView;

import com.cyvimex.simple.R;

/**
 * Handles every keypad key. OK hides the keypad, delete drops the last character, and any other key
 * appends its text (the first key after the keypad opens, or after the value was set from outside,
 * replaces the shown value). A new text is written to the target only when it is empty or matches
 * NUMBER_PATTERN.
 */
class KeyPadClickListener implements View.OnClickListener {

    final KeyBoardView owner;

    KeyPadClickListener(KeyBoardView keyBoardView) {
        owner = keyBoardView;
    }

    @Override
    public void onClick(View v) {
        if (v == owner.okButton) {
            owner.hide();
            return;
        }
        // A value set from outside (the form cleared after a save) is replaced like a new pick.
        String current = owner.isPicking && owner.target.getText().toString().equals(owner.text)
                ? owner.text : "";
        String t;
        if (v.getId() == R.id.keypad_delete) {
            t = current.length() > 0 ? current.substring(0, current.length() - 1) : "";
        } else {
            t = current + ((TextView) v).getText();
        }
        if (t.length() == 0 || KeyBoardView.NUMBER_PATTERN.matcher(t).matches()) {
            owner.isPicking = true;
            owner.text = t;
            owner.value = t.length() == 0 ? 0d : Double.valueOf(t);
            owner.target.setText(t);
        }
    }
}
