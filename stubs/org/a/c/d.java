// Stand-in for the chart library's style of the whole chart (the library is not served): keeps the
// values it is given; nothing draws.
package org.a.c;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class d {

	public float textSize, labelsTextSize;
	public String xTitle, yTitle;
	public int backgroundColor;
	public double xMin, xMax, yMin, yMax;
	public int yLabels; //number of labels on the y axis
	public Paint.Align yLabelsAlign;
	public double barSpacing;
	public boolean optionC, optionF, optionG;
	public boolean panX, panY, zoomX, zoomY;
	public int[] margins;
	public final List<e> styles = new ArrayList<e>(); //series styles in the order of the data set
	public final Map<Double, String> xLabels = new TreeMap<Double, String>(); //x axis texts

	public void c(float size) { textSize = size; }

	public void a(float size) { labelsTextSize = size; }

	public void a(String title) { xTitle = title; }

	public void b(String title) { yTitle = title; }

	public void m(int color) { backgroundColor = color; }

	public void a(double min) { xMin = min; }

	public void b(double max) { xMax = max; }

	public void c(double min) { yMin = min; }

	public void d(double max) { yMax = max; }

	public void e(double spacing) { barSpacing = spacing; }

	public void o(int count) { yLabels = count; }

	public void a(Paint.Align align) { yLabelsAlign = align; }

	public void c(boolean value) { optionC = value; }

	public void f(boolean value) { optionF = value; }

	public void g(boolean value) { optionG = value; }

	public void a(boolean x, boolean y) { panX = x; panY = y; }

	public void b(boolean x, boolean y) { zoomX = x; zoomY = y; }

	public void a(int[] margins) { this.margins = margins; }

	public void a(e style) { styles.add(style); }

	public void a(double x, String text) { xLabels.put(x, text); }
}
