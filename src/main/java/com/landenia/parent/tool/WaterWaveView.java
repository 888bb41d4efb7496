package com.landenia.parent.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 水波纹动画
 */
public class WaterWaveView extends View {

	private Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();
	private float phase = 0;

	public WaterWaveView(Context context) {
		super(context);
		setBackgroundColor(0xFFFFFFFF);
		backPaint.setColor(0x8025B871);
		frontPaint.setColor(0xFF25B871);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width > 0 && height > 0) {
			float level = height / 2f;
			float amplitude = height / 30f;
			drawWave(canvas, backPaint, width, height, level, amplitude, phase + (float) Math.PI);
			drawWave(canvas, frontPaint, width, height, level, amplitude, phase);
		}
		phase += 0.15f;
		if (phase > 2 * Math.PI) {
			phase -= 2 * Math.PI;
		}
		postInvalidateDelayed(30);
	}

	private void drawWave(Canvas canvas, Paint paint, int width, int height, float level, float amplitude, float offset) {
		path.reset();
		path.moveTo(0, height);
		for (int x = 0; x <= width; x += 5) {
			float y = level + amplitude * (float) Math.sin(2 * Math.PI * x / width + offset);
			path.lineTo(x, y);
		}
		path.lineTo(width, height);
		path.close();
		canvas.drawPath(path, paint);
	}
}
