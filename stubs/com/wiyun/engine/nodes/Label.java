// Stand-in for the game engine's text label: it holds its text and font size. Its width is the text
// measured at that size with Android's Paint, its height one line of that size. Nothing is drawn.
package com.wiyun.engine.nodes;

import android.graphics.Paint;

public class Label extends Node {
	private String text;
	private float fontSize;

	public static Label make(String text, float fontSize) {
		Label label = new Label();
		label.fontSize = fontSize;
		label.setText(text);
		return label;
	}

	public static Label make(String text, float fontSize, String fontName, int style, int alignment) {
		return make(text, fontSize);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		width = paint.measureText(text);
		height = fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
		setText(text);
	}
}
