package net.lorbetro.h5box.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * density is taken from the system resources once, when the class loads.
 */
public class UiUtil {
	// 考虑到精度问题，值加上0.5进行舍入：(int)(value+0.5)
	final static float density = Resources.getSystem().getDisplayMetrics().density;

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dpToPx(int dp) {
		// Adding 0.5 before truncating rounds non-negative values to the nearest integer. For
		// example, 3 dp at 1.5 gives 4.5 + 0.5, which is 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int pxToDp(int px) {
		// Adding 0.5 before truncating rounds to the nearest integer, as in dpToPx. For example,
		// 45 px at 1.5 gives 30.
		return (int) (px / density + 0.5f);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// The drawable must be a BitmapDrawable, otherwise the cast throws.
		return ((BitmapDrawable) drawable).getBitmap();
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	public static Bitmap downloadBitmap(String url) throws IOException {
		// A blocking network call that cannot run on the Android main thread. decodeStream gives
		// null for undecodable data.
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
		urlConnection.setDoInput(true);
		urlConnection.connect();
		InputStream input = urlConnection.getInputStream();
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		input.close();
		return bitmap;
	}

	/**
	 * 设置ListView的高度(为内部列表项高度之和)
	 * @param listView
	 */
	public static void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Items are measured with unspecified size in both directions. The height is the sum of
		// all items plus one divider between each adjacent pair (none for an empty list).
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

}
