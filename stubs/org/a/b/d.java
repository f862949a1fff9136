// Stand-in for the chart library's data series (the library is not served): keeps its points and
// text labels.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class d {

	public final String title;
	public final List<double[]> points = new ArrayList<double[]>(); //x, y
	public final List<String> labels = new ArrayList<String>(); //label texts
	public final List<double[]> labelPoints = new ArrayList<double[]>(); //x, y of each label

	public d(String title) {
		this.title = title;
	}

	//adds a point
	public void a(double x, double y) {
		points.add(new double[] {x, y});
	}

	//adds a text label at a point
	public void a(String text, double x, double y) {
		labels.add(text);
		labelPoints.add(new double[] {x, y});
	}
}
