/*
 * Turns bracketed tokens such as "[smile]" in text into scaled image spans, using a table read
 * from the emoji asset. loadEmojis must run first: it fills the key-to-drawable map that
 * replaceExpressions looks up and the tag list that is cut into fixed-size picker pages. One
 * shared instance holds this state, and span sizes stay at fixed pixel defaults until updateSizes
 * recomputes them from a screen scale.
 */
package net.lorbetro.h5box.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.model.Tag;

/**
 * 表情管理器
 */
public class EmojiManager {
	private static EmojiManager instance;
	
	/**
	 * Tags per page before the delete button is added; every page built by getPageEmojis ends up
	 * with pageSize + 1 entries.
	 */
	private int pageSize = 17; //emoji page size
	private HashMap<String, String> emojiMap = new HashMap<String, String>();
	private List<Tag> emojiList = new ArrayList<Tag>();
	/**
	 * Filled by registerEmojis and never cleared, so each loadEmojis call appends another full set
	 * of pages.
	 */
	public List<List<Tag>> pages = new ArrayList<List<Tag>>();
	
	/**
	 * icon文本中表情的大小
	 */
	private int smallEmojiSize = 38;
	/**
	 * 文本表情替换时的大小
	 */
	private int largeEmojiSize = 48;
	
	private EmojiManager(){}
	
	public static EmojiManager getInstance(){
		if(instance == null)
			instance = new EmojiManager();
		return instance;
	}
	
	/**
	 * 根据字体大小计算控件的高度
	 * @param textSize
	 * @return
	 */
	public int measureTextHeight(float textSize){
		Paint mPaint = new Paint();
		mPaint.setTextSize(textSize);
		Paint.FontMetrics ft = mPaint.getFontMetrics();
		// Height from the font's top to its descent, rounded up, plus 2 pixels.
		return (int)Math.ceil(ft.descent - ft.top) + 2;
	}
	
	/**
	 * 根据屏幕适配系数更新表情控件尺寸 
	 * @param scale
	 */
	public void updateSizes(float scale){
		// Icon text uses the 14-unit size and inline emojis the 16-unit size, each multiplied by
		// the screen scale.
		smallEmojiSize = measureTextHeight(14 * scale);
		largeEmojiSize = measureTextHeight(16 * scale);
	}
	/**
	 * 解析文本中的表情
	 * @param context
	 * @param src
	 * @return
	 */
	public SpannableString parseExpressions(Context context, String src) {
		SpannableString spannable = new SpannableString(src);
		// Matches '[' then one or more characters other than ']' then ']'; the whole match,
		// brackets included, must equal a map key exactly.
		String regexEmoji = "\\[[^\\]]+\\]";
		Pattern patternEmoji = Pattern.compile(regexEmoji, Pattern.CASE_INSENSITIVE);
		try {
			replaceExpressions(context, spannable, patternEmoji, 0);//从起始位置开始查找文本中"[xxx]"标示的表情
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return spannable;
	}
	
	/**
	 * 转换含有表情的字符串为相应的图片
	 * @param context
	 * @param spannable
	 * @return
	 */
	public SpannableString applyExpressions(Context context, SpannableString spannable){
		// Unlike parseExpressions, this adds spans to the given object in place and returns that
		// same object.
		if(spannable == null)
			return null;
		String regexEmoji = "\\[[^\\]]+\\]";
		Pattern patternEmoji = Pattern.compile(regexEmoji, Pattern.CASE_INSENSITIVE);
		try {
			replaceExpressions(context, spannable, patternEmoji, 0);//从起始位置开始查找文本中"[xxx]"标示的表情
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return spannable;
	}
	
	/**
	 * 创建icon文本
	 * @param context
	 * @param icon - icon资源id
	 * @param text
	 * @return
	 */
	public SpannableString createIconText(Context context, int icon, String text) {
		if(TextUtils.isEmpty(text))
			return null;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),icon);
		// The one image span covers every character of text, so the whole string displays as a
		// single icon.
		bitmap = Bitmap.createScaledBitmap(bitmap, smallEmojiSize, smallEmojiSize, true);
		ImageSpan imageSpan = new ImageSpan(context, bitmap);
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(imageSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//前后边界都不包含插入的字符
		return spannable;
	}
	
	/**
	 * 查找文本中"[xxx]"标示的表情，用表情替代
	 * @param context
	 * @param spannable
	 * @param patternEmoji
	 * @param position - 起始查找位置
	 * @throws Exception
	 */
	private void replaceExpressions(Context context, SpannableString spannable,
			Pattern patternEmoji, int position) throws Exception {
		// Only the first replaceable match is handled here; the call then recurses from its end
		// with a fresh matcher that rescans from the start and skips earlier matches. For
		// "[a]x[b]", [a] is spanned at 0 to 3, the recursion skips it, spans [b] at 4 to 7 and
		// stops because 7 is the length. Recursion depth grows by one per replaced emoji.
		Matcher matcher = patternEmoji.matcher(spannable);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < position) {//跳过起始查找位置之前的匹配
				continue;
			}
			// Unknown tokens and names with no drawable resource are left as plain text.
			String drawable = emojiMap.get(key);
			if (TextUtils.isEmpty(drawable)) {
				continue;
			}
			int resId = context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
			if (resId == 0) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),resId);
			bitmap = Bitmap.createScaledBitmap(bitmap, largeEmojiSize, largeEmojiSize, true);
			ImageSpan imageSpan = new ImageSpan(context, bitmap);
			int end = matcher.start() + key.length();//计算该表情结束位置
			spannable.setSpan(imageSpan, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//前边界包含插入的字符，后边界不包含
			if (end < spannable.length()) {// 如果整个字符串还未验证完，则继续。。   
				replaceExpressions(context, spannable, patternEmoji, end);
			}
			break;
		}
	}
	
	public void loadEmojis(Context context){
		List<String> list = FileUtil.readEmojiList(context);
		registerEmojis(list, context);
	}
	
	private void registerEmojis(List<String> list, Context context){
		if(list != null){
			try {
				for(String str : list){
					// Each asset line is read as "file.ext,key": the file name without its last
					// extension is the drawable name and the second field is the bracketed key. A
					// line with no comma or no dot throws, which ends registration and skips page
					// building for this call.
					String[] arrs =  str.split(",");
					String name = arrs[0].substring(0, arrs[0].lastIndexOf("."));
					emojiMap.put(arrs[1], name);
					// The key is mapped even when the drawable is missing; only entries with a
					// resource go into the picker list.
					int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
					if(resId != 0){
						Tag tag = new Tag();
						tag.setResId(resId);
						tag.setKey(arrs[1]);
						tag.setName(name);
						emojiList.add(tag);
					}
				} 
				// Enough pages of pageSize for every entry. For example, 35 entries give 3 pages.
				int count = (int)Math.ceil(emojiList.size() / (double) pageSize);
				for(int i = 0; i < count; i++){
					pages.add(getPageEmojis(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private List<Tag> getPageEmojis(int page){
		int start = page * pageSize;
		int end = start + pageSize;
		if(end > emojiList.size())
			end = emojiList.size();
		List<Tag> list = new ArrayList<Tag>();
		list.addAll(emojiList.subList(start, end));
		// Short pages are padded with empty tags to pageSize, so the size check below always
		// passes and the delete icon always comes last. For example, 35 entries give pages of 17,
		// 17 and 1 real tags, each filled to 17 and closed by the delete tag.
		if(list.size() < pageSize){
			for(int i = list.size(); i < pageSize; i++){
				list.add(new Tag());
			}
		}
		if(list.size() == pageSize){
			Tag tag = new Tag();
			tag.setResId(R.drawable.face_del_icon);
			list.add(tag);
		}
		return list;
	}
}
