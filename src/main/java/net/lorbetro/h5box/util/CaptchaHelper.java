/*
 * Makes a four-character code from a 55-symbol alphabet and draws it on a 140x50 white bitmap.
 * Each glyph gets a random dark colour, random bold and random skew, and four random lines are
 * drawn over the text as noise. createImage replaces the code before drawing, so getCode matches
 * only the latest image and returns null before the first call.
 */
package net.lorbetro.h5box.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 本地生成的图形验证码：每次 createImage 生成新的验证码并画成图片，getCode 返回当前验证码
 */
public class CaptchaHelper {

	/**
	 * Leaves out 0, 1, I, O, i, l and o, glyphs that are easily mistaken for one another.
	 */
	private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz"
			.toCharArray();

	private static final int WIDTH = 140;
	private static final int HEIGHT = 50;
	private static final int CODE_LENGTH = 4;
	private static final int LINE_COUNT = 4;
	private static final int FONT_SIZE = 32;

	private final Random random = new Random();
	private String code;

	public Bitmap createImage() {
		code = createCode();
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		// step = 140 / 5 = 28, so glyph i starts at 14 + 28*i plus 0..13; x ranges from 14 to 111,
		// leaving room on the right for the last glyph.
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			// Skew is 0.0 to 1.0 in tenths, then given a random sign.
			float skew = random.nextInt(11) / 10f;
			paint.setTextSkewX(random.nextBoolean() ? skew : -skew);
			int x = step / 2 + i * step + random.nextInt(step / 2);
			// Baseline y = 25 + 10 - 4 + (0..7), that is 31 to 38, which roughly centres 32-pixel
			// text vertically.
			int y = HEIGHT / 2 + FONT_SIZE / 3 + random.nextInt(8) - 4;
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	private String createCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		return sb.toString();
	}

	private int randomColor() {
		// Channels stay below 160 so that text and lines stay dark against the white background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
