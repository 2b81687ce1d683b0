/*
 * Renders HTML-like exam text with inline images as a custom View, wrapping text and pictures into
 * lines no wider than maxLength. setText rewrites img tags into "http:...?w|h" tokens, turns br
 * and closing p into line breaks, strips other tags, and splits on a #&# marker into segments. It
 * then runs a wrapping pass that only sums line heights to set the layout height. onDraw repeats
 * the wrapping on a fresh copy of the segments and hands each finished line to drawLine. For an
 * image not yet cached, drawLine starts an asynchronous load whose completion caches the bitmap
 * and calls setText again, so layout and drawing repeat once images arrive.
 */
package com.sydalor.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.categoryId_1.R;
import com.sydalor.global.SydalorApp;
import com.sydalor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExamTextView extends View {
	private Context mContext;
	private String examString = null;
	private String originExamString = null;
	private TextPaint mPaint = null;
	private float maxLength;//最大长度
	private float maxWidth;//最大宽度
	/**
	 * split is the working copy that the wrapping loops rewrite in place, while originSplit keeps
	 * the segments as first split.
	 */
	private String[] split = null;
	private String[] originSplit = null;
	private float scaleFace;
	private float scaleScreen;
	/**
	 * Keyed by the whole image token, URL plus ?w|h, and kept across setText calls, so an image
	 * fetched once is drawn directly afterwards.
	 */
	private HashMap<String, Bitmap> loadedImages = new HashMap<String, Bitmap>();
	/**
	 * Rebuilt on every draw with the rectangle of each image actually painted, keyed by the same
	 * token.
	 */
	private HashMap<String, RectF> imageRects = null;
	private Bitmap bitmap;
	private int textSize;
	private float spaceheight;//行距

	public ExamTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray def = context.obtainStyledAttributes(attrs,
				R.styleable.ExamView);
		int textColor = def.getColor(R.styleable.ExamView_textColor, 0xFF000000);
		textSize = def.getDimensionPixelOffset(
				R.styleable.ExamView_textSize, 20);
		float paddingLeft = def.getDimension(R.styleable.ExamView_extrapadding, 20);
		this.spaceheight = def.getDimension(R.styleable.ExamView_spaceheight, 20);
		// The usable line width is the screen width less the extra padding, not the view's
		// measured width; the padding and text size default to 20 px when the attributes are
		// absent.
		this.maxLength = Utils.getScreenWidth() - paddingLeft;
		this.maxWidth =  Utils.getScreenWidth();
		Resources r = getResources();
		mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(textColor);
		mPaint.setTextSize(textSize);
		mPaint.setAntiAlias(true);
		mPaint.density = r.getDisplayMetrics().density;
		def.recycle();
		init(context);
	}
	
	public ExamTextView(Context context) {
		super(context);
		int textColor = 0xFF000000;
		// Without attributes, density-scaled defaults are used instead: 18 dp text, a 7 dp line
		// gap and 20 dp padding.
		textSize = (int) (18 * SydalorApp.getInstance().getDensity());
		float spaceheight = 7 * SydalorApp.getInstance().getDensity();
		float paddingLeft = 20 * SydalorApp.getInstance().getDensity();
		this.spaceheight = spaceheight;
		this.maxLength = Utils.getScreenWidth() - paddingLeft;
		this.maxWidth =  Utils.getScreenWidth();
		Resources r = getResources();
		mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(textColor);
		mPaint.setTextSize(textSize);
		mPaint.setAntiAlias(true);
		mPaint.density = r.getDisplayMetrics().density;
		init(context);
	}
	
	public ExamTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray def = context.obtainStyledAttributes(attrs,
				R.styleable.ExamView);
		int textColor = def.getColor(R.styleable.ExamView_textColor, 0xFF000000);
		textSize = def.getDimensionPixelOffset(
				R.styleable.ExamView_textSize, 20);
		float paddingLeft = def.getDimension(R.styleable.ExamView_extrapadding, 20);
		this.spaceheight = def.getDimension(R.styleable.ExamView_spaceheight, 20);
		this.maxLength = Utils.getScreenWidth() - paddingLeft;
		this.maxWidth =  Utils.getScreenWidth();
		Resources r = getResources();
		mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(textColor);
		mPaint.setTextSize(textSize);
		mPaint.setAntiAlias(true);
		mPaint.density = r.getDisplayMetrics().density;
		def.recycle();
		init(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// No height is computed here; setText writes it into the layout params.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	/**
	 * 画出行
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Wrapping stores the leftover of a cut segment back into split[i], so each draw starts
		// from a fresh copy of originSplit rather than from already-cut segments.
		split = originSplit == null ? null : originSplit.clone();
		if(split==null||split.length==0)
			return;
		imageRects = new HashMap<String, RectF>();
		float y = 0,xx=0;
		// tempH is the text line height, tempHeight the tallest item on the current line, xx the x
		// position reached and y the top of the current line.
		float tempH = textSize;
		float tempHeight = 0;
		float textWidth = 0;
		List<String> pointslist = new ArrayList<String>();
		int len = split.length;
		for (int i = 0; i < len; i++) {
			String string = split[i];
			PointF point = getPoint(string);
			if (point == null) {// 文字
				if (tempHeight < tempH)
					tempHeight = tempH;
				textWidth = mPaint.measureText(string);
				if (xx + textWidth > maxLength) {// 不够显示，需要另起一行
					// Example: with 50 px left and 20 px characters, two characters finish this
					// line and the rest goes into split[i]; i-- then handles that rest at the
					// start of the next line.
					int subnum = getJieDuanNumber(
							maxLength - xx, string);
					pointslist.add(string.substring(0, subnum));
					split[i] = string.substring(subnum);
					drawLine(canvas, pointslist, tempHeight, y, tempH);
					y = y + spaceheight + tempHeight;
					i--;
					xx = 0;
					if (pointslist != null)
						pointslist.clear();
					tempHeight = 0;
				} else {
					pointslist.add(string);
					// A segment ending in a newline came from a br or closing p tag, so the line
					// ends after it even if space remains.
					if(string.endsWith("\n")){
						drawLine(canvas, pointslist, tempHeight, y, tempH);
						y = y + spaceheight + tempHeight;
						if (pointslist != null)
							pointslist.clear();
						tempHeight = 0;
						xx = 0;
						continue;
					}
					xx = xx + mPaint.measureText(string);
				}
			} else {// 图片
				if (tempHeight < point.y)
					tempHeight = point.y;
				if (xx + point.x > maxLength) {
					// An overflowing image stays on this line only when nothing has been placed
					// yet; otherwise i-- retries it on a fresh line. getPoint caps image width at
					// maxLength, so it fits on an empty line.
					if (xx < 0.1)
						pointslist.add(string);
					else {
						i--;
					}
					drawLine(canvas, pointslist, tempHeight, y, tempH);
					y = y + spaceheight + tempHeight;
					if (pointslist != null)
						pointslist.clear();
					tempHeight = 0;
					xx = 0;
				} else {
					pointslist.add(string);
					if(string.endsWith("\n")){
						drawLine(canvas, pointslist, tempHeight, y, tempH);
						y = y + spaceheight + tempHeight;
						if (pointslist != null)
							pointslist.clear();
						tempHeight = 0;
						xx = 0;
						continue;
					}
					xx = xx + point.x;
				}
			}
		}
		// Flushes the last line, which has no newline or overflow to end it.
		if(pointslist != null && pointslist.size()!=0){
			drawLine(canvas, pointslist, tempHeight, y, tempH);
			y = y + spaceheight + tempHeight;
		}
	}

	/**
	 * 画图片和文字
	 */
	private void drawLine(Canvas canvas, List<String> splitstring, float th,
			float y, float tempH) {
		float xt = 0, yt = 0;
		int len2 = splitstring.size();
		// When an image makes the line taller than the text, the baseline sits halfway between the
		// line height and the text height; for example, y=0, th=90 and tempH=30 give yt=60.
		// Otherwise the baseline is one text height below y.
		if (th > tempH)
			yt = y + (th + tempH) / 2;
		else
			yt = y + tempH;
		for (int j = 0; j < len2; j++) {
			PointF point = getPoint(splitstring.get(j));
			if (point == null) {
				String newString = replaceBlank(splitstring.get(j));
				canvas.drawText(newString, xt, yt, mPaint);
				xt = xt + (int) mPaint.measureText(newString);
			} else {
				if (!loadedImages.containsKey(splitstring.get(j)))
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.pic_null);
				else
					bitmap = loadedImages.get(splitstring.get(j));
				float wt = getPoint(splitstring.get(j)).x;
				float imageHeight = getPoint(splitstring.get(j)).y;
				float ht = 0;
				// Images shorter than the line are centred vertically in it; the tallest item
				// starts at the line top.
				if (imageHeight < th)
					ht = y + (th - imageHeight) / 2;
				else
					ht = y;
				RectF rectF = new RectF();
				rectF.left = xt;
				rectF.right = xt + wt;
				rectF.top = ht;
				rectF.bottom = ht + imageHeight;
				xt = xt + getPoint(splitstring.get(j)).x;
				// An uncached image is not painted in this pass. Instead it is requested with its
				// token as the URI, and that same token becomes the cache key on completion. Each
				// draw before completion requests it again.
				if (!loadedImages.containsKey(splitstring.get(j))) {
					SydalorApp.getInstance().imageLoader.loadImage(
							splitstring.get(j), Utils.optionsnull,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// Only bitmaps with a positive size are cached; rerunning
									// setText on the raw string recomputes the height and
									// invalidates, so the next draw paints the bitmap.
									if (loadedImage.getWidth() > 0
											&& loadedImage.getHeight() > 0) {
										loadedImages.put(imageUri, loadedImage);
										setText(originExamString);
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				} else {
					canvas.drawBitmap(bitmap,null, rectF, mPaint);
					
					imageRects.put(splitstring.get(j), rectF);
				}
			}
		}
	}

	/**
	 * @Description:计算最大宽度能放多少字符串
	 * @param w
	 *            最大宽度
	 * @param string
	 *            字符串
	 * @return 最长字符串的长度
	 */
	private int getJieDuanNumber(float w, String string) {
		// Measures growing prefixes and returns the number of characters before the first prefix
		// wider than w. The caller passes only strings wider than w; if a single character is
		// already too wide, it gets 0 and the whole segment moves to the next line.
		float width = 0;
		int slength = string.length();
		for (int j = 1; j <= slength; j++) {
			width = mPaint.measureText(string.substring(0, j));
			if (width > w) {
				return j - 1;
			}
		}
		return 0;
	}

	/**
	 * 
	 * @Description:替换字符串中的"<br>"
	 * @param str
	 * @return
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// The text before a br ends in a newline, which forces a line break, and the marker
			// starts a new segment; null gives "".
			dest = str.replace("<br>","\n#&#");
		}
		return dest;
	}

	/**
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight
	 * @return Bitmap
	 */
	public static Bitmap zoomImg(Bitmap bitmap, int newWidth, int newHeight) {
		// 获得图片的宽高
		Bitmap bitmap2 = null;
		// Scales to exactly newWidth by newHeight without keeping the aspect ratio; for example,
		// 200x100 to 100x100 uses factors 0.5 and 1.0. A bitmap with zero width or height yields
		// null.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 计算缩放比例
		if (width > 0 && height > 0) {// 图片尺寸有效
			float scaleWidth = (float) newWidth / width;
			float scaleHeight = (float) newHeight / height;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
					true);
		}
		return bitmap2;
	}

	/**
	 * 通过路径获取图片长宽
	 * 
	 * @param string
	 * @return PointF对象
	 */
	public PointF getPoint(String string) {
		PointF point = null;
		// Only segments beginning with http: are images; any other segment returns null and is
		// treated as text.
		if (string.startsWith("http:")) {
			point = new PointF();
			int length = string.length();
			// The size follows the last ? as width|height and is multiplied by 3, so "...?40|20"
			// gives 120 by 60. Without a ? the whole token is split instead, and a missing pair
			// gives 100 by 100.
			String end = string.substring(string.lastIndexOf("?") + 1,
					length);
			String[] split = end.split("\\|");
			if (split.length == 2) {
				try {
					point.x = Float.valueOf(split[0]) * 3;
					point.y = Float.valueOf(split[1]) * 3;
				} catch (NumberFormatException e) {
					// a size with a unit, such as "40px", takes the default size
					point.x = 100;
					point.y = 100;
				}
			} else {
				point.x = 100;
				point.y = 100;
			}
			// Wider images shrink to maxLength and keep their proportion: 400 by 200 with
			// maxLength 300 becomes 300 by 150.
			if (point.x > maxLength) {
				point.y = point.y * maxLength / point.x;
				point.x = maxLength;
			}
		}
		return point;
	}

	/**
	 * 替换字符串中的 http路径
	 * 
	 * @param source
	 * @return String
	 */
	public String getSources(String source) {
		String dest = source;
		try {
			// An img tag is rewritten only when it holds an http: URL, a width and a height; any
			// other img tag is later removed by setText's tag stripping, so it shows nothing.
			Pattern p = Pattern.compile("<\\s*img\\s+([^>]+)\\s*>");
			Matcher m = p.matcher(source);
			Pattern p_src = null, p_width = null, p_height = null;
			Matcher m_src = null, m_width = null, m_height = null;
			while (m.find()) {
				// 得到<img />数据
				String str = m.group();
				// 取出图片地址、宽、高
				p_src = Pattern.compile("http:\"?(.*?)(\"|>|\\s+)");
				m_src = p_src.matcher(str);
				p_width = Pattern.compile("width=\"?(.*?)(\"|>|\\s+)");
				m_width = p_width.matcher(str);
				p_height = Pattern.compile("height=\"?(.*?)(\"|>|\\s+)");
				m_height = p_height.matcher(str);
				if (m_src.find() && m_width.find() && m_height.find()) {
					String width = m_width.group(1).replace("\"", "").replace(
							"\'", "");
					String height = m_height.group(1).replace("\"", "")
							.replace("\'", "");
					String replace = m_src.group().replace("\"", "");
					dest = dest.replace(str, "#&#" + replace + "?" + width
							+ "|" + height + "#&#");
				}
			}
		} catch (Exception e) {
			// On an exception, the tags already replaced in dest are kept and returned.
			e.printStackTrace();
		}
		return dest;
	}

	public void init(Context context) {
		mContext = context;
		scaleFace = Utils.getPicFaceSize(1);
		scaleScreen = Utils.getPicSizeByScreen(Utils
				.getScreenWidth(context));
		setSaveEnabled(true);
	}

	public void setText(String originExamString) {
		if (originExamString != null) {
			// The raw HTML is kept so the image loader callback can rerun setText with it.
			this.examString = getSources(originExamString);
			this.originExamString = originExamString;
			examString = replaceBlank(examString);
			// Closing p tags break lines like br does, and then every remaining tag is removed.
			examString = this.examString.replaceAll("</p>", "\n#&#");
			examString = examString.replaceAll("<[^>]+>", "");
			// The leading marker is trimmed so that split yields no empty first segment;
			// String.split already drops trailing empty ones.
			if (examString.startsWith("#&#")) {
				examString = examString.substring(3, examString.length());
			}
			if (examString.endsWith("#&#")) {
				examString = examString.substring(0,
						examString.length() - 3);
			}
			// Collapses doubled markers from adjacent breaks. replace works in pairs, so three
			// markers in a row still leave one empty segment.
			if (this.examString.contains("#&##&#"))
				this.examString = this.examString.replace("#&##&#", "#&#");
			examString = this.examString;
			split = examString.split("#&#");
			// A second split keeps originSplit separate from the array that the loop below
			// modifies.
			originSplit = examString.split("#&#");
			if(split==null||split.length==0)
				return;
			// Mirrors the wrapping in onDraw without drawing, only summing line heights into y.
			float y = 0,xx=0;
			float tempH = textSize;
			float tempHeight = 0;
			float textWidth = 0;
			List<String> pointslist = new ArrayList<String>();
			int len = split.length;
			for (int i = 0; i < len; i++) {
				String string = split[i];
				PointF point = getPoint(string);
				if (point == null) {// 文字
					if (tempHeight < tempH)
						tempHeight = tempH;
					textWidth = mPaint.measureText(string);
					if (xx + textWidth > maxLength) {// 不够显示，需要另起一行
						int subnum = getJieDuanNumber(
								maxLength - xx, string);
						split[i] = string.substring(subnum);
						y = y + spaceheight + tempHeight;
						i--;
						xx = 0;
						if (pointslist != null)
							pointslist.clear();
						tempHeight = 0;
					} else {
						// The last segment also closes a line here, since this pass has no final
						// flush.
						if(string.endsWith("\n")||i==len-1){
							y = y + spaceheight + tempHeight;
							tempHeight = 0;
							xx = 0;
							continue;
						}
						xx = xx + mPaint.measureText(string);
					}
				} else {// 图片
					if (tempHeight < point.y)
						tempHeight = point.y;
					if (xx + point.x > maxLength) {
						if (xx > 0.1) {
							i--;
						}
						y = y + spaceheight + tempHeight;
						if (pointslist != null)
							pointslist.clear();
						tempHeight = 0;
						xx = 0;
					} else {
						if(string.endsWith("\n")||i==len-1){
							y = y + spaceheight + tempHeight;
							tempHeight = 0;
							xx = 0;
							continue;
						}
						xx = xx + point.x;
					}
				}
			}
			// The height, total plus one pixel, is applied only when the view already has layout
			// params.
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			if (lp != null) {
				lp.height = (int)y+1;
				this.setLayoutParams(lp);
				this.invalidate();
			}
		}

	}

	/**
	 * 
	 * @Description 设置文字颜色
	 * @param color
	 *            void
	 */
	public void setTextColor(int color) {
		mPaint.setColor(color);
		this.invalidate();
	}

	/**
	 * 
	 * @Description 设置文字大小
	 * @param size
	 *            void
	 */
	public void setTextSize(int size) {
		try {
			// size is in dp; any exception leaves the old size, and the layout height set by
			// setText stays as it was.
			textSize = Utils.dip2px(mContext, size);
			mPaint.setTextSize(textSize);
			this.invalidate();
		} catch (Exception e) {
		}
	}

	public void setExtraPadding(float paddingLeft) {
		// The padding here is in dp and scaled by density, unlike the pixel attribute read by the
		// XML constructors; only later setText calls and draws use the new width.
		maxLength = Utils.getScreenWidth()- paddingLeft * SydalorApp.getInstance().getDensity();
	}
}
