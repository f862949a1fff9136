// Stand-in for the chart library's style of one series (the library is not served): keeps the
// values it is given; nothing draws.
package org.a.c;

import android.graphics.Paint;

import org.a.a.h;

public class e {

	public int color; //series colour
	public int labelColor; //colour of the peak labels
	public float labelSize; //text size of the peak labels
	public Paint.Align labelAlign; //alignment of the peak labels
	public boolean gradient; //colour runs from gradientStart to gradientStop
	public double gradientStartValue, gradientStopValue;
	public int gradientStartColor, gradientStopColor;
	public h pointStyle; //point shape
	public float pointSize; //point size

	public void a(int color) { this.color = color; }

	public void b(int color) { labelColor = color; }

	public void b(float size) { labelSize = size; }

	public void a(Paint.Align align) { labelAlign = align; }

	public void a(boolean enabled) { gradient = enabled; }

	public void a(double value, int color) { gradientStartValue = value; gradientStartColor = color; }

	public void b(double value, int color) { gradientStopValue = value; gradientStopColor = color; }

	public void a(h style) { pointStyle = style; }

	public void a(float size) { pointSize = size; }
}
