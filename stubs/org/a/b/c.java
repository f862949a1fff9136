// Stand-in for the chart library's data set (the library is not served): keeps its series in order.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class c {

	public final List<d> series = new ArrayList<d>();

	//adds a series
	public void a(d s) {
		series.add(s);
	}
}
