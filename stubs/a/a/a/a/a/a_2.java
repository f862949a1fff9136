// The FFT under the short name the code calls, handed on to JTransforms: an in-place complex
// forward transform of n complex values stored as re, im pairs.
package a.a.a.a.a;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

public class a_2 extends DoubleFFT_1D {

	public a_2(int n) {
		super(n);
	}

	public void a(double[] data) {
		complexForward(data);
	}
}
