/*
 * Lets the user drag the floating game menu button by rewriting its margin layout params, kept
 * inside the root layout by borderPx horizontally and dividerPx vertically. On release the button
 * snaps to the nearer side edge, and that side is stored in owner.displayMode (1 left, 0 right),
 * which the menu uses to place its popup. The release also schedules menuRunnable to fade the
 * button after two seconds. When the button really moved, the release is consumed so the click
 * that opens the menu does not fire.
 */
package net.lorbetro.h5box.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class FloatButtonTouchListener implements View.OnTouchListener {
	final GameActivity owner;
	
	/**
	 * Margins at ACTION_DOWN, compared on release to tell a drag from a tap.
	 */
	private int startLeftMargin;
	private int startTopMargin;
	private ViewGroup.MarginLayoutParams params;
	
	FloatButtonTouchListener(GameActivity activity){
		owner = activity;
		params = null;
	}

	//拖动距离大于5时不弹出菜单，避免在拖曳时误弹起
	@Override
	public boolean onTouch(View v, MotionEvent event){
		params = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
		int dragSlop = 5;
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			//设置按钮可见
			owner.menuButton.setAlpha(1.0f);
			
			//移除透明变换
			owner.menuButton.removeCallbacks(owner.menuRunnable);
			
			// Touch coordinates are relative to the button, which follows the finger, so the down
			// point stays the reference for every move. For example, down at x 20 and a move to x
			// 30 add 10 to the margin; after relayout the same finger reads 20 again.
			owner.lastTouchX = event.getX();
			owner.lastTouchY = event.getY();
			startLeftMargin = params.leftMargin;
			startTopMargin = params.topMargin;
			break;
		
		case MotionEvent.ACTION_MOVE:
			//根据手指偏移移动按钮
			params.leftMargin = (int)(params.leftMargin - owner.lastTouchX + event.getX());
			params.topMargin = (int)(params.topMargin - owner.lastTouchY + event.getY());
			
			//限制按钮在主区域内
			if(params.leftMargin < owner.borderPx)
				params.leftMargin = owner.borderPx;
			else if(params.leftMargin > owner.rootLayout.getWidth() - v.getWidth() - owner.borderPx)
				params.leftMargin = owner.rootLayout.getWidth() - v.getWidth() - owner.borderPx;
			if(params.topMargin < owner.dividerPx)
				params.topMargin = owner.dividerPx;
			else if(params.topMargin > owner.rootLayout.getHeight() - v.getHeight() - owner.dividerPx)
				params.topMargin = owner.rootLayout.getHeight() - v.getHeight() - owner.dividerPx;
			
			//更新按钮位置
			v.setLayoutParams(params);
			v.requestLayout();
			break;
			
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			params = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
			// A shift of up to 5 px on both axes still counts as a tap; moving 6 px left marks a
			// drag.
			boolean dragged = Math.abs(params.leftMargin - startLeftMargin) > dragSlop || Math.abs(params.topMargin - startTopMargin) > dragSlop;
			
			//隐藏到左边时抓到左边
			if(params.leftMargin < (owner.rootLayout.getWidth() - v.getWidth()) / 2){
				params.leftMargin = owner.borderPx; 
				owner.displayMode = 1;
			}
			
			//隐藏到右边时抓到右边
			else{
				params.leftMargin = owner.rootLayout.getWidth() - v.getWidth() - owner.borderPx;
				owner.displayMode = 0;
			}
			if(params.topMargin < owner.dividerPx)
				params.topMargin = owner.dividerPx;
			else if(params.topMargin > owner.rootLayout.getHeight() - v.getHeight() - owner.dividerPx)
				params.topMargin = owner.rootLayout.getHeight() - v.getHeight() - owner.dividerPx;
			
			//更新按钮位置
			v.setLayoutParams(params);
			v.requestLayout();
			owner.menuButton.postDelayed(owner.menuRunnable, 2000); //2秒后透明化菜单按钮
			
			//拖动距离大于5时不响应弹起菜单
			if(dragged) return true;
			else break;
		}
		// Returning false leaves the view's own click handling to run, so a tap opens the menu.
		return false;
	}
}
