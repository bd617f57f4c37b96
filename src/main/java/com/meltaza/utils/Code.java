/*
 * Draws captcha images. getBitmap picks four random characters from digits and both-case letters,
 * stores them, and renders them on a 120 by 50 bitmap with three noise lines. getCode returns that
 * stored text for comparison, so it always matches the latest bitmap, and it is null before the
 * first call.
 */
package com.meltaza.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 验证码图片
 */
public class Code {

	private static final char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();
	private static final int WIDTH = 120, HEIGHT = 50;// 图片大小
	private static final int CODE_LENGTH = 4;// 验证码位数
	private static Code code;

	private String mCode;
	private Random random = new Random();

	public static Code getInstance() {
		if (code == null) {
			code = new Code();
		}
		return code;
	}

	/** 生成新的验证码并画出图片 */
	public Bitmap getBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		mCode = sb.toString();

		Bitmap bp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.rgb(0xee, 0xee, 0xee));
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(36);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			// Characters sit 27 pixels apart starting at x=10 (10, 37, 64, 91), each on a random
			// baseline from 32 to 43.
			c.drawText(String.valueOf(mCode.charAt(i)), 10 + i * 27,
					32 + random.nextInt(12), paint);
		}
		// 干扰线
		paint.setStrokeWidth(2);
		for (int i = 0; i < 3; i++) {
			paint.setColor(randomColor());
			c.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bp;
	}

	/** 最后一次画出的验证码 */
	public String getCode() {
		return mCode;
	}

	private int randomColor() {
		// Each channel stays below 160, so text and lines are darker than the light grey
		// background.
		return Color.rgb(random.nextInt(160), random.nextInt(160),
				random.nextInt(160));
	}
}
