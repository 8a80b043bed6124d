package net.lorbetro.h5box.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import net.lorbetro.h5box.R;

/**
 * 选择头像：从相册选择 / 拍照 / 取消。The first two go to the given listener.
 */
public class PhotoMenu extends PopupWindow {

	public PhotoMenu(Context context, View.OnClickListener listener) {
		super(context);
		View rootView = LayoutInflater.from(context).inflate(R.layout.pupup_select_photo_menu, null);
		rootView.findViewById(R.id.btn_photo_album).setOnClickListener(listener);
		rootView.findViewById(R.id.btn_take_photo).setOnClickListener(listener);
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(new PhotoMenuCancelListener(this));
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background lets a touch outside and the back key dismiss the popup.
		setBackgroundDrawable(new BitmapDrawable((Resources) null, (Bitmap) null));
		setAnimationStyle(R.style.PopupBotomAnimation);
	}
}
