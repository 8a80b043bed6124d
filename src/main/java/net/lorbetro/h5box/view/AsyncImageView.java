/*
 * Shows a picture loaded from a URL, with a default drawable in its place until then. setUrl shows
 * the default and hands a LoadTask to the shared executor. On that pool thread, load reads the
 * bytes from the cache file or the network, and decode samples and rescales them. The result is
 * posted back, and onLoaded keeps it only if the view still wants that url, clipping it to rounded
 * corners if asked. The caller's click listener is wrapped so it runs in a later message.
 */
package net.lorbetro.h5box.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.lorbetro.h5box.MyApplication;
import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.FileUtil;

/**
 * 异步加载网络图片的 ImageView。
 * The picture at url is fetched over HTTP on MyApplication.executor. Until it arrives (or when it
 * fails) the default image is shown. With cache enabled the file is kept under img_cache and
 * reused while younger than cacheTime.
 */
public class AsyncImageView extends ImageView {

	/**
	 * Runs the caller's click listener a moment later, through ClickRunnable, so the pressed
	 * state is drawn first.
	 */
	static class ClickHolder implements OnClickListener {
		final AsyncImageView view;

		ClickHolder(AsyncImageView view) {
			this.view = view;
		}

		@Override
		public void onClick(android.view.View v) {
			view.post(new ClickRunnable(this));
		}
	}

	/**
	 * The caller's own listener. setOnClickListener keeps it here and gives the superclass a
	 * ClickHolder instead.
	 */
	OnClickListener clickListener;
	private String url;
	private int defaultResId;
	private boolean roundEnabled;
	private float roundWidth;
	private float roundHeight;
	private boolean cacheEnabled;
	/** How long a cached file stays valid, in milliseconds; 0 keeps it for ever. */
	private long cacheTime;
	private int bitmapWidth;
	private int bitmapHeight;
	private int inDensity;
	/**
	 * Always the unrounded picture, even when roundEnabled, so getBitmap returns the original.
	 */
	private Bitmap bitmap;

	public AsyncImageView(Context context) {
		this(context, null);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView);
		defaultResId = a.getResourceId(R.styleable.AsyncImageView_defaultSrc, 0);
		inDensity = a.getInt(R.styleable.AsyncImageView_inDensity, 0);
		roundEnabled = a.getBoolean(R.styleable.AsyncImageView_roundEnabled, false);
		roundWidth = a.getDimension(R.styleable.AsyncImageView_roundWidth, 0);
		roundHeight = a.getDimension(R.styleable.AsyncImageView_roundHeight, 0);
		cacheEnabled = a.getBoolean(R.styleable.AsyncImageView_cacheEnabled, false);
		// Read with getInt, so the attribute is whole milliseconds within int range.
		cacheTime = a.getInt(R.styleable.AsyncImageView_cacheTime, 0);
		bitmapWidth = a.getDimensionPixelSize(R.styleable.AsyncImageView_bitmapWidth, 0);
		bitmapHeight = a.getDimensionPixelSize(R.styleable.AsyncImageView_bitmapHeight, 0);
		String attrUrl = a.getString(R.styleable.AsyncImageView_url);
		a.recycle();
		if (defaultResId != 0) {
			setImageResource(defaultResId);
		}
		if (attrUrl != null) {
			setUrl(attrUrl);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
		// A null listener clears both, so no wrapper stays attached.
		super.setOnClickListener(listener == null ? null : new ClickHolder(this));
	}

	public void setDefaultImageResource(int resId) {
		defaultResId = resId;
		// While a url is set the current picture is left alone; the new default is shown from the
		// next setUrl call.
		if (TextUtils.isEmpty(url)) {
			setImageResource(resId);
		}
	}

	/**
	 * The density (dpi) the pictures are made for; they are scaled from it to the screen's.
	 */
	public void setInDensity(int inDensity) {
		this.inDensity = inDensity;
	}

	/**
	 * The picture loaded from url, or null while there is none.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	/**
	 * Shows the default image and starts loading url. An empty url leaves the default image.
	 */
	public void setUrl(String url) {
		// The same url again is ignored, so no second fetch starts. A null url always passes and
		// resets the view.
		if (url != null && url.equals(this.url)) {
			return;
		}
		this.url = url;
		// Cleared so getBitmap does not return the previous url's picture while the new one loads.
		this.bitmap = null;
		if (defaultResId != 0) {
			setImageResource(defaultResId);
		} else {
			setImageDrawable(null);
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		MyApplication.executor.execute(new LoadTask(this, url));
	}

	/**
	 * Runs on the UI thread once a picture has arrived; a picture for an older url is dropped.
	 */
	void onLoaded(String loadedUrl, Bitmap bitmap) {
		// A LoadTask for an earlier url can finish after setUrl has moved on; comparing against
		// the current url drops its picture. A failed load (null) keeps the default image.
		if (bitmap == null || !loadedUrl.equals(url)) {
			return;
		}
		this.bitmap = bitmap;
		if (roundEnabled) {
			bitmap = roundCorners(bitmap);
		}
		setImageBitmap(bitmap);
	}

	/**
	 * Reads the picture, from the cache file when allowed and fresh, else from the network.
	 * Runs on a pool thread.
	 */
	Bitmap load(String imageUrl) throws Exception {
		File cacheFile = cacheEnabled ? FileUtil.getCacheFile(imageUrl) : null;
		// Example: with cacheTime 3600000, a file changed 600000 ms ago is fresh and read. With
		// cacheTime 0 or less, any existing file is used.
		if (cacheFile != null && cacheFile.exists()
				&& (cacheTime <= 0 || System.currentTimeMillis() - cacheFile.lastModified() < cacheTime)) {
			FileInputStream in = new FileInputStream(cacheFile);
			try {
				return decode(readAll(in));
			} finally {
				in.close();
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		byte[] data;
		try {
			InputStream in = conn.getInputStream();
			data = readAll(in);
			in.close();
		} finally {
			conn.disconnect();
		}
		// The raw bytes are cached, not the decoded bitmap, so decode applies the current size and
		// density settings on every read. The file is written only after the whole body has
		// arrived.
		if (cacheFile != null) {
			FileOutputStream fos = new FileOutputStream(cacheFile);
			fos.write(data);
			fos.close();
		}
		return decode(data);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (bitmapWidth > 0 && bitmapHeight > 0) {
			// Reads the size first, then samples the picture down to about the wanted size.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			// Doubles the sample while both sides stay at least the wanted size. Example: 1000x800
			// wanted at 200x150 goes to sample 2 (500x400), then 4 (250x200), then stops because
			// 125 < 200. It decodes at 250x200, never below the wanted size.
			while (options.outWidth / (sample * 2) >= bitmapWidth
					&& options.outHeight / (sample * 2) >= bitmapHeight) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
		}
		if (inDensity > 0) {
			// BitmapFactory scales by inTargetDensity/inDensity. For example, 240 on a 480 dpi
			// screen doubles each side.
			options.inDensity = inDensity;
			options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
			options.inScaled = true;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private Bitmap roundCorners(Bitmap bitmap) {
		// The rounded rectangle is drawn first, then the picture with SRC_IN, so only pixels
		// inside the rounded shape keep their colour and the corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), roundWidth, roundHeight, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Loads one url on the pool and hands the picture to the view on the UI thread.
	 */
	static class LoadTask implements Runnable {
		final AsyncImageView view;
		final String url;

		LoadTask(AsyncImageView view, String url) {
			this.view = view;
			this.url = url;
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			try {
				// Any exception from load, from the network or the cache file, gives null, and
				// onLoaded then keeps the default image.
				bitmap = view.load(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final Bitmap result = bitmap;
			// Posted because the view may only be changed on the UI thread, and load ran on a pool
			// thread.
			view.post(new Runnable() {
				@Override
				public void run() {
					view.onLoaded(url, result);
				}
			});
		}
	}
}
