/*
 * Shows a voucher's attached picture full screen. The path comes from the "image" extra and is
 * decoded into a sampled bitmap, which is shown only when decoding succeeds. That bitmap is
 * recycled when the activity is destroyed.
 */
package com.cyvimex.activity.tally;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.simple.R;

public class TallyImageActivity extends BaseActivity{
	
	private String imagePath = null;
	private ImageView imageView;
	private Bitmap imageBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tally_image);
		imageView = (ImageView)this.findViewById(R.id.tally_image);
		
		imagePath = this.getIntent().getStringExtra("image");
		imageBitmap = DialogUtil.decodeSampledBitmap(imagePath);
        if (imageBitmap != null)
        	imageView.setImageBitmap(imageBitmap);
	}
	
	@Override
	protected void onDestroy(){
		// Only a bitmap that was actually decoded is recycled.
		if(imageBitmap != null){
			imageBitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
