/*
 * Opens each selection picker over a bare Robolectric activity and checks what it hands to its
 * SelectCallback. The anonymous callback writes into the shared value and text fields, so a test
 * always reads the result of the most recently confirmed picker. Both content() and confirm() act
 * on ShadowDialog's latest dialog, so each must follow a show() call.
 */
package com.cyvimex.activity.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvimex.data.DataManager;
import com.cyvimex.data.TestData;
import com.cyvimex.domain.Currency;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Tag;
import com.cyvimex.simple.R;
import com.cyvimex.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PickersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private Object value;

    private String text;

    /**
     * Each selection overwrites both fields, so the second pick in the category test replaces the
     * first result completely.
     */
    private final SelectCallback callback = new SelectCallback() {
        public void onSelected(Object v, String t) {
            value = v;
            text = t;
        }
    };

    /** The shown picker's view; confirm() presses its OK button. */
    private static View content() {
        // The picker's own widget is taken to be the first child of the dialog's content layout;
        // the tests cast it to WheelView or ListView according to the picker.
        return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_layout)).getChildAt(0);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void categoryPickerPassesTheSubjectOrNullForAll() {
        TestData.login(activity, "alice");
        CategoryPicker.show(activity, callback);
        ((WheelView) content()).setCurrentItem(1);
        confirm();
        assertEquals("餐饮", text);
        assertEquals("餐饮", ((Subject) value).getSubjectName());
        CategoryPicker.show(activity, callback);
        confirm();
        assertNull(value);
        assertEquals("<全部>", text);
    }

    @Test
    public void currencyPickerPassesTheCurrencyAndNameWithCode() {
        TestData.login(activity, "alice");
        CurrencyPicker.show(activity, false, callback);
        confirm();
        // Confirming without any change yields currency id 1, and the text is its name followed by
        // its code in parentheses.
        assertEquals(Integer.valueOf(1), ((Currency) value).getCurrencyId());
        assertEquals("人民币(CHY)", text);
    }

    @Test
    public void tagPickerPassesTheCheckedTagsAndTheirNames() {
        DataManager data = TestData.login(activity, "alice");
        Integer first = null;
        for (String name : new String[] { "出差", "旅游", "装修" }) {
            Tag tag = new Tag();
            tag.setTagName(name);
            tag.setBookId(data.getBook().getBookId());
            tag.setDeleted("0");
            Integer id = data.insert(tag);
            // Only the first inserted id is kept and passed to the picker as its preselection.
            // Checking row 2 adds the third tag, so the text joins the first and third names with
            // a comma.
            first = first == null ? id : first;
        }
        TagPicker.show(activity, String.valueOf(first), callback);
        ((ListView) content()).setItemChecked(2, true);
        confirm();
        assertEquals("出差,装修", text);
        // The second element of the returned list is the third inserted tag, because the checked
        // tags come back in list order.
        assertEquals("装修", ((Tag) ((List) value).get(1)).getTagName());
    }
}
