package net.lorbetro.h5box.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.model.Contact;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.util.ScreenAdapter;

/**
 * 分享菜单：微信好友、朋友圈、QQ 好友、QQ 空间、新浪微博。
 * Shares the Contact payload (title, text, image URL and link)
 * through the umeng social service; the result goes to the ShareCallback, if any.
 */
public class ShareMenu extends PopupWindow {

	/**
	 * Told when a share starts and how it ended.
	 */
	public interface ShareCallback {
		void onStart();

		void onSuccess();

		void onFailure();
	}

	final Activity activity;
	final Contact shareInfo;
	final GameInfo gameInfo;
	final ShareCallback callback;
	final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");

	public ShareMenu(Activity activity, Contact shareInfo, GameInfo gameInfo, ShareCallback callback) {
		super(activity);
		this.activity = activity;
		this.shareInfo = shareInfo;
		this.gameInfo = gameInfo;
		this.callback = callback;
		View rootView = activity.getLayoutInflater().inflate(R.layout.popup_share_menu, null);
		ScreenAdapter screenAdapter = new ScreenAdapter(activity);
		View.OnClickListener clickListener = new ShareMenuClickListener(this);
		int[] ids = { R.id.textview_share_weixin_friend, R.id.textview_share_weixin_circle,
				R.id.textview_share_qq_friend, R.id.textview_share_qq_zone,
				R.id.textview_share_sina_weibo };
		for (int id : ids) {
			TextView item = (TextView) rootView.findViewById(id);
			screenAdapter.scaleText(item);
			item.setOnClickListener(clickListener);
		}
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);

		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background lets a touch outside and the back key dismiss the popup.
		setBackgroundDrawable(new BitmapDrawable((Resources) null, (Bitmap) null));
		setAnimationStyle(R.style.PopupBotomAnimation);
	}

	/**
	 * Posts the payload to one platform.
	 */
	void share(SHARE_MEDIA platform) {
		socialService.setShareTitle(shareInfo.getTitle());
		socialService.setShareContent(shareInfo.getContent());
		socialService.setShareMedia(new UMImage(activity, shareInfo.getImageUrl()));
		socialService.setTargetUrl(shareInfo.getTargetUrl());
		if (gameInfo != null) {
			// Shares of a game are counted per game, e.g. h5_events_share_12.
			com.umeng.a.f.b(activity, "h5_events_share_" + gameInfo.getId());
		}
		socialService.postShare(activity, platform, new SharePostListener(this));
	}
}
