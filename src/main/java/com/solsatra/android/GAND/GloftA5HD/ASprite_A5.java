package com.solsatra.android.GAND.GloftA5HD;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.solsatra.android.GAND.GloftA5HD.Billing.GLDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * The installer's sprites and its font.
 *
 * A sprite is a PNG image whose tEXt chunk "frames" lists its frames, separated by ';', each as
 * "x y w h ox oy": the frame's rectangle in the image, then where the frame's top-left corner lands
 * from the point it is painted at. A font is a TrueType file; its text is drawn white at TEXT_SIZE.
 */
class ASprite_A5
{
	static final float TEXT_SIZE = 22;
	static final int ANCHOR_HCENTER = 1;
	static final int ANCHOR_VCENTER = 2;

	/** True: frames paint unclipped. False: frames are clipped to the rectangle of setClip. */
	static boolean overrideClip = true;
	static int mClipX, mClipY, mClipWidth, mClipHeight;

	InstallerView mView;
	Bitmap mImage;
	int[][] mFrames;
	Paint mTextPaint;
	Vector<String> mLines = new Vector<String>();
	int mSubStart = -1;
	int mSubEnd = -1;

	ASprite_A5(InstallerView view)
	{
		mView = view;
	}

	void Load(int rawId)
	{
		byte[] data = GLResLoader.getRawResource(rawId, mView.getContext());
		if (data[0] == (byte) 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G')
		{
			mImage = BitmapFactory.decodeByteArray(data, 0, data.length);
			mFrames = readFrames(data);
		}
		else
		{
			// Typeface reads fonts from files only, so the font is copied out of the package once.
			File file = new File(mView.getContext().getCacheDir(), "font_" + rawId + ".ttf");
			try
			{
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			}
			catch (Exception e)
			{
				GLDebug.debugMessage(GLDebug.LOG_ERROR, "ASprite_A5", "font not written: " + e);
			}
			mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mTextPaint.setTypeface(Typeface.createFromFile(file));
			mTextPaint.setTextSize(TEXT_SIZE);
			mTextPaint.setColor(Color.WHITE);
		}
	}

	static int[][] readFrames(byte[] png)
	{
		int pos = 8;
		while (pos + 8 <= png.length)
		{
			int length = ((png[pos] & 0xff) << 24) | ((png[pos + 1] & 0xff) << 16) | ((png[pos + 2] & 0xff) << 8) | (png[pos + 3] & 0xff);
			String text = new String(png, pos + 4, 4 + Math.min(length, 7));
			if (text.startsWith("tEXtframes\0"))
			{
				String[] frames = new String(png, pos + 15, length - 7).split(";");
				int[][] result = new int[frames.length][];
				for (int i = 0; i < frames.length; i++)
				{
					String[] values = frames[i].trim().split(" ");
					result[i] = new int[values.length];
					for (int j = 0; j < values.length; j++)
					{
						result[i][j] = Integer.parseInt(values[j]);
					}
				}
				return result;
			}
			pos += 12 + length;
		}
		return new int[0][];
	}

	void PaintFrame(Canvas canvas, int frame, int x, int y, int flags, int hx, int hy, Paint paint)
	{
		int[] f = mFrames[frame];
		int left = x + f[4];
		int top = y + f[5];
		canvas.save();
		if (!overrideClip)
		{
			canvas.clipRect(mClipX, mClipY, mClipX + mClipWidth, mClipY + mClipHeight);
		}
		canvas.drawBitmap(mImage, new Rect(f[0], f[1], f[0] + f[2], f[1] + f[3]), new Rect(left, top, left + f[2], top + f[3]), paint);
		canvas.restore();
	}

	int GetFrameWidth(int frame)
	{
		return mFrames[frame][2];
	}

	int GetFrameHeight(int frame)
	{
		return mFrames[frame][3];
	}

	/** Fills rect with the frame's {x, y, width, height} when painted at (x, y). */
	void GetFrameRect(int[] rect, int frame, int x, int y, int flags, int hx, int hy)
	{
		int[] f = mFrames[frame];
		rect[0] = x + f[4];
		rect[1] = y + f[5];
		rect[2] = f[2];
		rect[3] = f[3];
	}

	static void setClip(int x, int y, int width, int height)
	{
		mClipX = x;
		mClipY = y;
		mClipWidth = width;
		mClipHeight = height;
	}

	/** Breaks the first length characters of text into lines no wider than maxWidth, for DrawWrap. */
	void WrapText(String text, int length, int maxWidth)
	{
		mLines.clear();
		for (String paragraph : text.substring(0, length).split("\n"))
		{
			String line = "";
			for (String word : paragraph.split(" "))
			{
				String longer = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && mTextPaint.measureText(longer) > maxWidth)
				{
					mLines.add(line);
					line = word;
				}
				else
				{
					line = longer;
				}
			}
			mLines.add(line);
		}
	}

	/**
	 * Draws the lines of the last WrapText down from (x, y), each centred on x. The four ints keep
	 * the callers' form; they don't change the layout.
	 */
	void DrawWrap(Canvas canvas, String text, int x, int y, int anchor, int start, int end, int flags, Paint paint)
	{
		float lineHeight = mTextPaint.getFontSpacing();
		for (int i = 0; i < mLines.size(); i++)
		{
			drawLine(canvas, mLines.get(i), x, y + i * lineHeight, ANCHOR_HCENTER);
		}
	}

	/** Draws text from (x, y), centred on x with ANCHOR_HCENTER and on y with ANCHOR_VCENTER. */
	void DrawString(Canvas canvas, String text, int x, int y, int anchor, Paint paint)
	{
		if (mSubStart >= 0)
		{
			text = text.substring(mSubStart, mSubEnd);
		}
		if ((anchor & ANCHOR_VCENTER) != 0)
		{
			y -= (int) ((mTextPaint.descent() - mTextPaint.ascent()) / 2);
		}
		drawLine(canvas, text, x, y, anchor);
	}

	void drawLine(Canvas canvas, String text, float x, float top, int anchor)
	{
		if ((anchor & ANCHOR_HCENTER) != 0)
		{
			x -= mTextPaint.measureText(text) / 2;
		}
		canvas.drawText(text, x, top - mTextPaint.ascent(), mTextPaint);
	}

	/** Draws only the characters from start to end; -1, -1 means the whole string. */
	void SetSubString(int start, int end)
	{
		mSubStart = start;
		mSubEnd = end;
	}

	void FreeAll()
	{
		if (mImage != null)
		{
			mImage.recycle();
		}
		mImage = null;
		mFrames = null;
		mTextPaint = null;
		mLines.clear();
	}
}
