// Stand-in for the chart library's point styles (the library is not served); only what MainActivity uses.
package org.a.a;

public enum h {
	CIRCLE
}
