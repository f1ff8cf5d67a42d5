/*
 * Static helpers with no shared state: a search over int arrays, a screen capture, rounded-corner
 * clipping of a bitmap, text formats for percentages and elapsed times, and random picks without
 * repetition. Each random method makes its own Random, so calls do not depend on one another.
 */
package com.belrorex.memospeed.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameUtils {

	/**
	 * Returns the index of the first match, or -1 when source is null or holds no match.
	 */
	public static int indexOf(int seek, int[] source) {
		int res = -1;
		if (source != null) {
			for (int i = 0, l = source.length; i < l; i++) {
				if (seek == source[i]) {
					res = i;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * The cache is built on demand and read back before destroyDrawingCache runs, so the returned
	 * bitmap is taken while the cache still exists.
	 */
	public static Bitmap captureScreen(Activity activity) {
		View v = activity.getWindow().getDecorView();
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		Bitmap b = v.getDrawingCache();
		Bitmap clone = Bitmap.createBitmap(b, 0, 0, v.getWidth(),
				v.getHeight());
		v.destroyDrawingCache();
		return clone;
	}

	/**
	 * Paints an opaque rounded rectangle onto a transparent ARGB_8888 canvas. With SRC_IN, the
	 * source is then kept only where that shape is opaque, so corners outside the radius stay
	 * transparent. Only the alpha of color matters.
	 */
	public static Bitmap roundCorners(Bitmap source, int radius) {
		int color = 0xff424242;
		Bitmap output = Bitmap.createBitmap(source.getWidth(),
				source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = (float) radius;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);

		return output;
	}

	/**
	 * Uses the default locale's separators; for example, 1234.5 gives "1,234.50 %" under a US
	 * locale.
	 */
	public static String formatPercent(double value) {
		DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance();
		df.applyPattern("###,##0.00");
		return df.format(value) + " %";
	}

	/**
	 * Gives minutes, seconds and one tenths digit; for example, 125430 gives min 2 and remainder
	 * 5430, so sec 5 and msec 430/100 = 4, which yields "02:05:4". Zero or negative time gives
	 * "-".
	 */
	public static String formatTime(final long time) {
		int totalMillis = 0;
		int min = 0;
		int sec = 0;
		int msec = 0;
		DecimalFormat df = new DecimalFormat("00");
		String result = "";
		if (time > 0) {
			min = (int) (time / 60000);
			totalMillis = (int) (time % 60000);
			sec = totalMillis / 1000;
			msec = totalMillis % 1000 / 100;
			result += df.format(min) + ":";
			result += df.format(sec) + ":";
			result += Integer.toString(msec);
		} else {
			result = "-";
		}
		return result;
	}

	/**
	 * Shuffles five times in a row, each pass feeding the next, then copies the result back into
	 * arr.
	 */
	private static void shuffleInPlace(int[] arr) {
		int[] tmp = shuffledCopy(arr);
		for (int i = 0; i < 4; i++) {
			tmp = shuffledCopy(tmp);
		}
		for (int i = 0; i < arr.length; i++) {
			arr[i] = tmp[i];
		}
	}

	/**
	 * Draws picks distinct values from 0..total-1 by removing each chosen index from the list. If
	 * picks exceeds total, nextInt(0) throws IllegalArgumentException.
	 */
	public static int[] pickRandom(int total, int picks) {
		int[] result = new int[picks];
		Random gen = new Random();
		int[] source = new int[total];
		for (int i = 0; i < source.length; i++) {
			source[i] = i;
		}
		shuffleInPlace(source);
		List<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < total; i++) {
			indexes.add(i);
		}
		for (int i = 0; i < picks; i++) {
			int position = gen.nextInt(indexes.size());
			result[i] = indexes.get(position);
			indexes.remove(position);
		}
		return result;
	}

	/**
	 * Picks from the shrinking front of original and fills the gap with the last live value, so
	 * original is left overwritten. For example, with [10,20,30], if nextInt(3) gives 0, the
	 * result starts with 10 and original becomes [30,20,30]. The next pick comes from the first
	 * two slots.
	 */
	private static int[] shuffledCopy(int[] original) {
		int arrayLength = original.length;
		int randomIndex = 0;
		Random gen = new Random();
		// Picking the original values in random order into shuffledIndexes
		int[] shuffledIndexes = new int[arrayLength];
		for (int i = 0; i < arrayLength; i++) {
			randomIndex = Math.abs(gen.nextInt(arrayLength - i));
			shuffledIndexes[i] = original[randomIndex];
			// Removing the selected value. So this value won't be selected
			// again.
			original[randomIndex] = original[arrayLength - i - 1];
		}
		return shuffledIndexes;
	}

}
