/*
 * Routes taps on the simple main screen to other activities: books, logout, news, and the tally
 * screen for expense or income. Each case builds an explicit Intent and opens it through the
 * activity's openActivity. Unknown view ids fall through to default and do nothing.
 */
package com.cyvimex.activity.main;

import android.content.Intent;
import android.view.View;

import com.cyvimex.activity.other.BooksActivity;
import com.cyvimex.activity.other.LogOutActivity;
import com.cyvimex.activity.tally.S_TallyActivity;
import com.cyvimex.simple.R;

class SMainClickListener implements View.OnClickListener
{
	final S_MainActivity sMainActivity;
	
	SMainClickListener(S_MainActivity sMainActivity)
	{
		super();
		this.sMainActivity = sMainActivity;
	}

	@Override
    public void onClick(View view) 
    {
        switch(view.getId())
        {
            case R.id.main_book_layout:
            {
            	Intent intent = new Intent(sMainActivity.context, BooksActivity.class);
                sMainActivity.openActivity(intent);
                break;
            }
            // Tapping the user name opens the logout screen.
            case R.id.main_username:
            {
            	sMainActivity.openActivity(new Intent(sMainActivity.context, LogOutActivity.class));
                break;   
            }
            // The message-count view leads to the news list.
            case R.id.main_msg_count:
            {
            	sMainActivity.openActivity(new Intent(sMainActivity.context, NewsActivity.class));
                break;   
            }
            case R.id.main_expense_text:
            {
            	Intent intent = new Intent(sMainActivity.context, S_TallyActivity.class);
            	// The tally screen gets a fixed biz_type_id extra: 20 for this expense view and 11
            	// for the income view below.
            	intent.putExtra("biz_type_id", 20);
            	sMainActivity.openActivity(intent);
            	break;
            }
            case R.id.main_income_text:
            {
            	Intent intent = new Intent(sMainActivity.context, S_TallyActivity.class);
            	intent.putExtra("biz_type_id", 11);
            	sMainActivity.openActivity(intent);
            	break;
            }
            default:
            	break;
        }
    }
}
