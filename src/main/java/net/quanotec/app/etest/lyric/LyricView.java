/*
 * Draws song lyrics as centered rows that scroll with playback time. A caller sets the sentences
 * with setSentencelist and the timing source with setLyric, then calls updateIndex with the play
 * time. updateIndex picks the current sentence and records its start and length. onDraw draws that
 * sentence at the vertical center with the current paint, earlier sentences upward and later ones
 * downward with the other paint. It shifts the whole canvas up by an amount that grows as the
 * sentence plays. Sentences wider than the view less OFFSET are split into two rows.
 */
package net.quanotec.app.etest.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

public class LyricView extends TextView {

	private int mNotCurrentPaintColor = Color.WHITE; // color of the other lines
	private int mCurrentPaintColor = Color.RED; // color of the current line
	private Typeface mTextTypeface = Typeface.SERIF; // typeface of the other lines
	private Typeface mCurrentTexttypeface = Typeface.DEFAULT_BOLD; // typeface of the current line
	private int mBackgroundcolor = 0x0F000000; // background color
	private float mLrcTextSize = 22f; // text size of the other lines
	private float mCurrentTextSize = 22f; // text size of the current line
	private float mWidth;
	private int mHeight;
	/**
	 * Vertical distance in pixels between drawn rows.
	 */
	private int mTextHeight = 50;
	/**
	 * Static, so every LyricView shares one Lyric. Calling setLyric on any instance changes what
	 * all of them use in updateIndex.
	 */
	private static Lyric mLyric;
	private boolean mLrcInitDone = false;
	private List<Sentence> mSentencelist;
	/**
	 * Position in mSentencelist drawn at the center. When it is -1, onDraw paints only the
	 * background.
	 */
	public int mIndex = 0;
	private int mLastIndex = 0;
	public float mTouchHistoryY;
	private long mCurrentTime;
	/**
	 * Margin in pixels taken off the view width before deciding whether a row must wrap.
	 */
	public static final int OFFSET = 100;
	/**
	 * Start time of the current sentence, in the same units as the time passed to updateIndex.
	 */
	private long mSentenceTime;
	/**
	 * Length of the current sentence. A value of 0 turns off the scroll interpolation in onDraw.
	 */
	private long mCurrentDuringTime;
	private Paint mCurrentPaint;
	private Paint mNotCurrentPaint;

	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LyricView(Context context) {
		super(context);
		init();
	}

	public Paint getNotCurrentPaint() {
		return mNotCurrentPaint;
	}

	public void setNotCurrentPaint(Paint notCurrentPaint) {
		this.mNotCurrentPaint = notCurrentPaint;
	}

	public boolean isLrcInitDone() {
		return mLrcInitDone;
	}

	public Typeface getCurrentTexttypeface() {
		return mCurrentTexttypeface;
	}

	public void setCurrentTexttypeface(Typeface currentTexttypeface) {
		this.mCurrentTexttypeface = currentTexttypeface;
		mCurrentPaint.setTypeface(mCurrentTexttypeface);
	}

	public void setLrcInitDone(boolean lrcInitDone) {
		this.mLrcInitDone = lrcInitDone;
	}

	public float getLrcTextSize() {
		return mLrcTextSize;
	}

	public void setLrcTextSize(float lrcTextSize) {
		this.mLrcTextSize = lrcTextSize;
		mNotCurrentPaint.setTextSize(mLrcTextSize);
		// This also resets the current-line paint size, so setCurrentTextSize must be called after
		// it to keep a different size.
		mCurrentPaint.setTextSize(mLrcTextSize);
	}

	public float getCurrentTextSize() {
		return mCurrentTextSize;
	}

	public void setCurrentTextSize(float currentTextSize) {
		this.mCurrentTextSize = currentTextSize;
		mCurrentPaint.setTextSize(mCurrentTextSize);
	}

	public static Lyric getLyric() {
		return mLyric;
	}

	public void setLyric(Lyric lyric) {
		LyricView.mLyric = lyric;
	}

	public Paint getCurrentPaint() {
		return mCurrentPaint;
	}

	public void setCurrentPaint(Paint currentPaint) {
		this.mCurrentPaint = currentPaint;
	}

	public List<Sentence> getSentencelist() {
		return mSentencelist;
	}

	public void setSentencelist(List<Sentence> sentencelist) {
		this.mSentencelist = sentencelist;
	}

	public int getNotCurrentPaintColor() {
		return mNotCurrentPaintColor;
	}

	public void setNotCurrentPaintColor(int notCurrentPaintColor) {
		this.mNotCurrentPaintColor = notCurrentPaintColor;
		mNotCurrentPaint.setColor(mNotCurrentPaintColor);
	}

	public int getCurrentPaintColor() {
		return mCurrentPaintColor;
	}

	public void setCurrentPaintColor(int currentPaintColor) {
		this.mCurrentPaintColor = currentPaintColor;
		mCurrentPaint.setColor(mCurrentPaintColor);
	}

	public Typeface getTexttypeface() {
		return mTextTypeface;
	}

	public void setTexttypeface(Typeface texttypeface) {
		this.mTextTypeface = texttypeface;
		mNotCurrentPaint.setTypeface(mTextTypeface);
	}

	public int getBackgroundcolor() {
		return mBackgroundcolor;
	}

	public void setBackgroundcolor(int backgroundcolor) {
		// No paint uses this value. onDraw reads it at each draw to fill the canvas.
		this.mBackgroundcolor = backgroundcolor;
	}

	public int getTextHeight() {
		return mTextHeight;
	}

	public void setTextHeight(int textHeight) {
		this.mTextHeight = textHeight;
	}

	private void init() {

		setFocusable(true);

		mNotCurrentPaint = new Paint();
		mNotCurrentPaint.setAntiAlias(true);
		mNotCurrentPaint.setTextAlign(Paint.Align.CENTER);
		mNotCurrentPaint.setSubpixelText(true);
		mNotCurrentPaint.setColor(mNotCurrentPaintColor);
		mNotCurrentPaint.setTextSize(mLrcTextSize);
		mNotCurrentPaint.setTypeface(mTextTypeface);

		mCurrentPaint = new Paint();
		mCurrentPaint.setAntiAlias(true);
		mCurrentPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setSubpixelText(true);
		mCurrentPaint.setColor(mCurrentPaintColor);
		// The current paint starts at mLrcTextSize, not mCurrentTextSize; both are 22 by default.
		mCurrentPaint.setTextSize(mLrcTextSize);
		mCurrentPaint.setTypeface(mCurrentTexttypeface);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(mBackgroundcolor);

		if (mIndex != -1) {

			float plus = 0;
			// The zero check avoids dividing by zero in the formula below.
			if (mCurrentDuringTime == 0) {
				plus = 30;
			} else {
				// The float cast keeps the fraction. For example, a sentence from 10000 lasting
				// 2000 at time 11000 gives 30 + 1000 / 2000 * 30 = 45. The shift therefore moves
				// from 30 to 60 px over the sentence.
				plus = (30 + ((float) mCurrentTime - mSentenceTime)
						/ mCurrentDuringTime * 30);
			}

			int extraLines = 0;

			// The translation applies to every following drawText, so all rows move up together.
			canvas.translate(0, -plus);

			int center = mHeight / 2 + this.getPaddingTop();

			// If mSentencelist is null or mIndex is past its end, the exception is printed and the
			// rest of the frame is not drawn.
			try {
				float tempY = center;
				String contentCurrent = mSentencelist
						.get(mIndex).getContent();
				float tLength = mCurrentPaint.measureText(contentCurrent);
				// Wraps text at least mWidth - OFFSET wide into two rows using the average
				// character width, e.g. width 600 and 800 px over 40 chars gives 20 px per char
				// and (600 - 100) / 20 = 25 chars. If the 25th char is not a space, the cut moves
				// back to the last space, if any, and the second row starts with that space.
				if (tLength >= mWidth - OFFSET) {
					int c = contentCurrent.length();
					float singleW = tLength / c;
					int count = (int) ((mWidth - OFFSET) / singleW);
					String subSequence2 = contentCurrent
							.subSequence(0, count).toString();
					char charAt = contentCurrent.charAt(count - 1);
					// The cut falls back to the last space in the first row only when the row's
					// final char is not already a space.
					if (charAt != ' ' && subSequence2.lastIndexOf(" ") != -1) {
						count = subSequence2.lastIndexOf(" ");
						subSequence2 = subSequence2.substring(0, count);
					}
					canvas.drawText(subSequence2, mWidth / 2, tempY,
							mCurrentPaint);
					tempY += mTextHeight;
					// This counts the wrapped row so that later sentences start one row lower.
					extraLines++;
					String newcontent = contentCurrent.subSequence(
							count, c).toString();
					canvas.drawText(newcontent, mWidth / 2, tempY,
							mCurrentPaint);
				} else {
					canvas.drawText(contentCurrent, mWidth / 2,
							tempY,
							mCurrentPaint);
				}
				tempY = center;
				// Earlier sentences are stacked upward from the center. The loop stops once a row
				// would sit above the top edge.
				for (int i = mIndex - 1; i >= 0; i--) {
					tempY -= mTextHeight;
					if (tempY < 0) {
						break;
					}
					String content = mSentencelist.get(i)
							.getContent();
					float tLength2 = mNotCurrentPaint.measureText(content);
					if (tLength2 >= mWidth - OFFSET) {
						int c = content.length();
						float singleW = tLength2 / c;
						int count = (int) ((mWidth - OFFSET) / singleW);

						String subSequence2 = content.subSequence(0,
								count).toString();

						char charAt = content.charAt(count - 1);
						if (charAt != ' ' && subSequence2.lastIndexOf(" ") != -1) {
							count = subSequence2.lastIndexOf(" ");
							subSequence2 = subSequence2.substring(0,
									count);
						}
						// Going upward, the tail of a wrapped earlier sentence is drawn first at
						// this row, and its head one row above. This keeps reading order top to
						// bottom.
						String subSequence = content.subSequence(count,
								content.length()).toString();
						canvas.drawText(subSequence, mWidth / 2,
								tempY, mNotCurrentPaint);
						tempY -= mTextHeight;
						canvas.drawText(subSequence2, mWidth / 2,
								tempY, mNotCurrentPaint);
					} else {
						canvas.drawText(content, mWidth / 2,
								tempY,
								mNotCurrentPaint);
					}
				}
				// Later sentences start below the current one's last row. A wrapped later sentence
				// adds one more mTextHeight.
				tempY = center + extraLines * mTextHeight;
				for (int i = mIndex + 1; i < mSentencelist.size(); i++) {
					tempY += mTextHeight;
					// The loop stops once a row passes the bottom edge, measured with the top
					// padding included.
					if (tempY > mHeight + this.getPaddingTop()) {
						break;
					}
					String content = mSentencelist.get(i)
							.getContent();
					float tLength2 = mNotCurrentPaint.measureText(content);
					if (tLength2 >= mWidth - OFFSET) {
						int c = content.length();
						float singleW = tLength2 / c;
						int count = (int) ((mWidth - OFFSET) / singleW);

						String subSequence = content.subSequence(0,
								count).toString();

						char charAt = content.charAt(count - 1);
						if (charAt != ' ' && subSequence.lastIndexOf(" ") != -1) {
							count = subSequence.lastIndexOf(" ");
							subSequence = subSequence.substring(0,
									count);
						}
						canvas.drawText(subSequence, mWidth / 2,
								tempY, mNotCurrentPaint);
						tempY += mTextHeight;
						String newcontent = content.subSequence(
								count, c).toString();
						canvas.drawText(newcontent, mWidth / 2,
								tempY, mNotCurrentPaint);
					} else {
						canvas.drawText(content, mWidth / 2,
								tempY,
								mNotCurrentPaint);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// The sizes are read here rather than in onDraw, so wrapping and centering use the latest
		// layout. Before the first size change both are 0.
		mWidth = this.getWidth();
		mHeight = this.getHeight();
	}

	public void updateIndex(long time) {
		this.mCurrentTime = time;
		if (mLyric != null) {
			// The index from mLyric is used to read mSentencelist, so both must list the same
			// sentences in the same order. With no Lyric set, only mCurrentTime changes.
			mIndex = mLyric.getNowSentenceIndex(time);
			if (mIndex != -1 && mSentencelist != null) {
				// When the index is -1, the previous sentence timing is left unchanged.
				Sentence sen = mSentencelist.get(mIndex);
				mSentenceTime = sen.getFromTime();
				mCurrentDuringTime = sen.getDuring();
			}
		}
	}

}
