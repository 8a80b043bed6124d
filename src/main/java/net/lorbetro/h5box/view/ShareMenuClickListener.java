package net.lorbetro.h5box.view;

import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;

import net.lorbetro.h5box.R;

/**
 * Maps a ShareMenu item to its platform. The menu closes on any click.
 */
class ShareMenuClickListener implements View.OnClickListener {
	final ShareMenu menu;

	ShareMenuClickListener(ShareMenu menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		menu.dismiss();
		switch (v.getId()) {
		case R.id.textview_share_weixin_friend:
			menu.share(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.textview_share_weixin_circle:
			menu.share(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.textview_share_qq_friend:
			menu.share(SHARE_MEDIA.QQ);
			break;
		case R.id.textview_share_qq_zone:
			menu.share(SHARE_MEDIA.QZONE);
			break;
		case R.id.textview_share_sina_weibo:
			menu.share(SHARE_MEDIA.SINA);
			break;
		}
	}
}
