// Stand-in for the chart library's chart factory (the library is not served).
package org.a;

import android.content.Context;

import org.a.b.c;

public class a_2 {

	//view of a combined chart whose series are drawn as the given types
	public static b_2 a(Context context, c data, org.a.c.d style, String[] types) {
		return new b_2(context, data, style, types);
	}
}
