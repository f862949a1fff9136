// Stand-in for the chart library's chart view (the library is not served; a renderer is not
// rebuilt): keeps its data set, style and series types, and draws nothing.
package org.a;

import android.content.Context;
import android.view.View;

import org.a.b.c;

public class b_2 extends View {

	public final c data;
	public final org.a.c.d style;
	public final String[] types; //"Bar", "Line" or "Scatter" per series

	public b_2(Context context, c data, org.a.c.d style, String[] types) {
		super(context);
		this.data = data;
		this.style = style;
		this.types = types;
	}

	//redraw
	public void d() {
		invalidate();
	}
}
