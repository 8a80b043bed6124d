/*
 * Drives the in-game floating menu. A tap on the menu button builds one popup with refresh, quit,
 * share and shortcut items, all wired to owner.menuClickListener so this same switch handles them.
 * It then dims the window to 0.8 alpha and shows the popup beside the button, on the side recorded
 * in displayMode. Each item closes the popup before acting, and the dismiss listener then restores
 * full opacity and reschedules the button fade. The shortcut prompt is likewise built once and
 * cached.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.DialogFactory;

class GameMenuClickListener implements View.OnClickListener {
	final GameActivity owner;
	
	GameMenuClickListener(GameActivity activity){
		owner = activity;
	}
	
	@Override
	public void onClick(final View v) {
		switch(v.getId()){
		
		//主按钮
		case R.id.imageview_game_menu:
			// Built once and kept on the activity; later taps only reposition and show it.
			if(owner.popupWindow == null){
				View popupView = owner.getLayoutInflater().inflate(R.layout.popup_game_menu, null);
				
				//创建PopupWindow
				owner.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				owner.popupWindow.setOutsideTouchable(true);
				// An empty background drawable lets setOutsideTouchable close the popup on a touch
				// outside it.
				owner.popupWindow.setBackgroundDrawable(new BitmapDrawable((Resources)null, (Bitmap)null));

				//按钮
				TextView reloadView = (TextView)popupView.findViewById(R.id.textview_refresh);
				TextView quitView = (TextView)popupView.findViewById(R.id.textview_quit);
				TextView shareView = (TextView)popupView.findViewById(R.id.textview_share);
				TextView shortcutView = (TextView)popupView.findViewById(R.id.textview_shortcut);
				
				//注册按钮对象
				owner.helper.scaleText(reloadView);
				owner.helper.scaleText(quitView);
				owner.helper.scaleText(shareView);
				owner.helper.scaleText(shortcutView);
				
				//添加事件响应
				reloadView.setOnClickListener(owner.menuClickListener);
				quitView.setOnClickListener(owner.menuClickListener);
				shareView.setOnClickListener(owner.menuClickListener);
				shortcutView.setOnClickListener(owner.menuClickListener);
				
				//设置popup window获取焦点
				owner.popupWindow.setFocusable(true);
				
				//添加隐藏事件
				owner.popupWindow.setOnDismissListener(new GameMenuDismissListener(this));
			}
			
			//设置屏幕透明度
			WindowManager.LayoutParams param = owner.getWindow().getAttributes();       
			param.alpha = 0.8f;                                           
			owner.getWindow().setAttributes(param);
			
			//根据显示状态来设置菜单显示矫正
			if(owner.displayMode == 0)
				owner.popupWindow.showAtLocation(
					owner.menuButton, 
					Gravity.RIGHT | Gravity.TOP, 
					owner.menuButton.getWidth() + owner.borderPx, //靠右显示
					owner.menuButton.getTop() - owner.iconSizePx//根据图标大小偏移Y轴
				);
			else
				owner.popupWindow.showAtLocation(
					owner.menuButton, 
					Gravity.LEFT | Gravity.TOP, 
					owner.menuButton.getLeft() + owner.menuButton.getWidth(), //靠左，x轴偏移1个图标大小过去
					owner.menuButton.getTop() - owner.iconSizePx//根据图标大小偏移Y轴
				);
			
			//移除透明变换
			owner.menuButton.removeCallbacks(owner.menuRunnable);
			break;
			
		//游戏快捷方式
		case R.id.textview_shortcut:
			// Created once, so the highlighted name is the one at first creation. The span runs
			// from 4 to 6 plus the name length and covers 【name】.
			if(owner.promptDialog == null){
				//设置提示消息的样式
				SpannableString spanString = new SpannableString("添加游戏【"+owner.gameInfo.getName()+"】到桌面");
				spanString.setSpan(
					new ForegroundColorSpan(owner.getResources().getColor(R.color.custom_yellow_ffb004)), 
					4, 
					6 + owner.gameInfo.getName().length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
				);
				
				owner.promptDialog = DialogFactory.createConfirmDialog(
						owner,
						"马上添加",
						"我再玩玩",
						spanString,
						new GameShortcutDialogClickListener(this)
				);
			}
			// The menu is closed before the prompt appears so it does not stay open beneath the
			// dialog.
			owner.popupWindow.dismiss();
			owner.promptDialog.show();
			break;
			
		//刷新
		case R.id.textview_refresh:
			owner.popupWindow.dismiss();
			owner.reloadPage();
			break;
			
		//退出
		case R.id.textview_quit:
			owner.popupWindow.dismiss();
			
			//若来自于快捷方式或者网页链接，退出时返回到主页
			if(owner.fromShortcut){
				Intent entranceIntent = new Intent(owner, MainActivity.class);
				owner.startActivity(entranceIntent);
			}
			
			owner.finish();
			break;
			
		//分享
		case R.id.textview_share:
			owner.popupWindow.dismiss();
			// The title appends a fixed suffix to the game name, and the link is the share page
			// with the game id as gid.
			owner.showShareDialog(
				owner.gameInfo.getName() + "(点开就玩)", 
				owner.gameInfo.getIntro(), 
				owner.gameInfo.getIcon(), 
				"http://h.gamebox.example/getsomedata/share.ss?gid=" + owner.gameInfo.getId()
			);
			break;
		}
	}
}
