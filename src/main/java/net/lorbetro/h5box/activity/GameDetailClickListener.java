/*
 * Handles the game detail screen's buttons: back, share, like toggle, write comment, play and
 * desktop shortcut. The share menu and the shortcut dialog are built on first use and cached on
 * the activity, so later taps only show them again. The like state lives in owner.liked, and only
 * the icon is changed here. Play starts whichever activity GameConfig maps to the game's runtime
 * and passes it the whole gameInfo.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.GameConfig;
import net.lorbetro.h5box.util.LoginLauncher;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.ShareMenu;

class GameDetailClickListener implements View.OnClickListener {
	final GameDetailActivity owner;
	
	GameDetailClickListener(GameDetailActivity activity){
		owner = activity;
	}
	
	@Override
	public void onClick(final View v) {
		Intent intent;
		switch(v.getId()){
		
		//回退按钮
		case R.id.textview_back:
			owner.finish();
			break;
		
		//转发
		case R.id.textview_forward:
			// Without gameInfo, share, play, shortcut and a logged-in write comment retry loading
			// instead of acting.
			if(owner.gameInfo == null)
				owner.loadData();
			else{
				// The cached menu keeps the shareInfo and gameInfo it was given when first
				// created.
				if(owner.shareMenu == null)
					owner.shareMenu = new ShareMenu(owner, owner.shareInfo, owner.gameInfo, null);
				owner.shareMenu.showAtLocation(owner.listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
			
		//点赞
		case R.id.framelayout_like:
			//取消赞
			if(owner.liked){
				//修改当前浏览器中的图片
				owner.liked = false;
				Drawable drawable = owner.getResources().getDrawable(R.drawable.ic_unlike);
				// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
				// drawable's minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				owner.likeView.setCompoundDrawables(drawable, null, null, null);
			}
			//点赞
			else{
				//修改当前浏览器中的图片
				Drawable drawable = owner.getResources().getDrawable(R.drawable.ic_like);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				owner.likeView.setCompoundDrawables(drawable, null, null, null);
				owner.liked = true;
			}
			break;
			
		//写评论
		case R.id.textview_write_comment:
			
			// A logged-in user without data triggers a reload, a logged-in user with data opens
			// the comment screen under REQUEST_COMMENT, and anyone else is sent to login.
			if(UserSession.isLoggedIn() && owner.gameInfo == null)
				owner.loadData();
			else if(UserSession.isLoggedIn()){
				//转向评论界面
				intent = new Intent(owner, CommentActivity.class);
				intent.putExtra("gameid", owner.gameInfo.getId());
				owner.startActivityForResult(intent, GameDetailActivity.REQUEST_COMMENT);
			}else{
				//转向登录界面
				final Bundle options = new Bundle();
		    	// Login starts with an empty options bundle and request code 0.
		    	LoginLauncher.startLoginForResult(owner, options, 
						0);
			}
			break;
		case R.id.button_game_in:
			if(owner.gameInfo == null)
				owner.loadData();
			else{
				// The activity class is chosen by the game's runtime.
				intent = new Intent(owner, GameConfig.getActivityClass(owner.gameInfo.getRuntime()));
				intent.putExtra("gameinfo", owner.gameInfo);
				owner.startActivity(intent);
			}
			
			break;
			
		//桌面快捷方式
		case R.id.framelayout_shortcut:
			if(owner.gameInfo == null)
				owner.loadData();
			else{
				if(owner.shortcutDialog == null){
					//设置提示消息的样式
					SpannableString message = new SpannableString("添加游戏【"+owner.gameInfo.getName()+"】到桌面");
					// Counted from the message layout: "添加游戏" takes indices 0 to 3 and 【 sits at
					// 4. With a 2-character name the span runs from 4 to 8 exclusive, covering 【,
					// the name and 】.
					message.setSpan(
						new ForegroundColorSpan(owner.getResources().getColor(R.color.custom_yellow_ffb004)), 
						4, 
						6 + owner.gameInfo.getName().length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
					);
					
					// Built once, so the message keeps the game name from the first tap.
					owner.shortcutDialog = DialogFactory.createConfirmDialog(
							owner, 
							"马上添加", 
							"我再玩玩", 
							message,
							new GameShortcutConfirmListener(this)
					);
				}
				owner.shortcutDialog.show();
			}
			break;
		}
	}
}
