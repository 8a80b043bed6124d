/*
 * Reads display metrics once and derives a text scale factor from the shorter screen side, plus
 * dp-based icon and pixel sizes.
 */
package net.lorbetro.h5box.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

public class ScreenAdapter {

	public static final int DESIGN_DP_WIDTH = 540;
	public static final int DESIGN_PX_WIDTH = 240;
	public static final int DESIGN_PX_HEIGHT = 432;
	
	private float scale;    
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	
	/**
	 * The scale is shortSide * 240 / (densityDpi * 540): a 1080-pixel short side at 480 dpi gives
	 * 1.0.
	 */
	public ScreenAdapter(Context context){
		//获取DisplayMetrics参数
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);        
		//计算大小缩放参数
		scale = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * DESIGN_PX_WIDTH/(displayMetrics.densityDpi * (float)DESIGN_DP_WIDTH);
	}
	
	public void scaleText(TextView view){
		float originSize = view.getTextSize();
		// Multiplies the view's current size, so calling it twice on one view applies the scale
		// twice.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, originSize * scale);
	}
	
	public int getIconSize(){
		// 48 dp in pixels with integer division: 480 dpi gives 144.
		return (48 * displayMetrics.densityDpi/160);
	}

	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	public int dpToPx(float dp){
		return Math.round(displayMetrics.density * dp);
	}
	
}
