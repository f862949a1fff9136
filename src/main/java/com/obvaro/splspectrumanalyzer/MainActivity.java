package com.obvaro.splspectrumanalyzer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mopub.mobileads.MoPubView;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

import java.text.DecimalFormat;

import org.a.a.h;
import org.a.b.c;
import org.a.b.d;
import org.a.b_2;
import org.a.c.e;

public class MainActivity extends Activity {
	
	//Android elements
	LinearLayout chartContainer, optionsContainer;
	RelativeLayout mainLayout;
	TextView splText;
	
	ToggleButton peakHoldToggle, rtaToggle;
	
	Button settingsButton, signalButton, 
	channel1Button, channel2Button, channel3Button, compareButton; 
	
	MoPubView adView;
	
	App app;
	
	//Chart /plot elements
	private b_2 currentChart; //currently displayed chart
	private b_2[] charts = new b_2[3]; //available charts for each channel
	c chartData; //data series to draw
	
	String[] chartTypes; //chart styles/types
	
	org.a.c.d plot; //plot
	
	//Series for each channel
	boolean[] running = new boolean[] {false,false,false}; //should recording continue?
	boolean[] peakHoldEnabled = new boolean[] {false,false,false}; //fix peaks
	
	d[] spectrumSeries = new d[3]; //spectrum (bar graph)
	d[] levelSeries = new d[3]; //overall level value
	d[] peakSeries = new d[3]; //peak spectrum
	d[] holdSeries = new d[3]; //average level line at peak
	d[] peakLevelSeries = new d[3]; //overall level at peak
	double[] peakLevels = new double[] {0,0,0}; //peak values for each channel
	
	double[] levels = new double[3]; //overall level value
	double currentSpl = 0; //displayed overall value for selected channel
	
	DecimalFormat splFormat = new DecimalFormat("#0.0");
	
	//Series for selected channel
	d averageSeries; //average level line
	e spectrumStyle, levelStyle, peakHoldStyle, peakLevelStyle; //styles of series/actual values on plot
	int dpi; //dots per inch for adaptation to display density
	
	//Audio elements
	AudioRecord audioRecord; //recorder instance (reused many time by many threads)
	RecordingThread recordingThread; //actual recording thread
	
	//Recording parameters
	int sampleRate = 44100, bufferSize = 2048, minBufferSize, readCount; //audio samples buffer
	int[] sampleRates = new int[]{44100, 22050, 16000, 11025, 8000}; //options for sample rate
	int sampleIndex = 0;
	boolean use8Bit = false;
	
	/**
	 * Reads audio, computes a 20-band spectrum and an overall level for the selected channel, and
	 * posts the result to the UI. Each switch-on of the RTA toggle starts a new instance.
	 */
	private class RecordingThread extends Thread {
		

		@Override
		public void run() {
			super.run();
			
			//clear buffers
			for ( int i = 0; i < shortBuffer.length; ++i) { 
				shortBuffer[i] = 0;
				byteBuffer[i] = 0;			
			}

			audioRecord = findAudioRecord(); //init recorder
			// When findAudioRecord returns null, startRecording throws and the toast shows. The
			// loop condition then ends the thread without processing.
			try {
				audioRecord.startRecording(); //start recording
				sampleRate = audioRecord.getSampleRate(); //rate found, for the labels
				readCount = audioRecord.read(shortBuffer, 0, bufferSize); //read first buffer
			} catch (final Exception ex) { 
				runOnUiThread(new Runnable() {
					public void run() {
						//show error message
						Toast.makeText(getBaseContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
					}
				});
			}
			
			int[] peakFreqVals = new int[5]; //frequency bins of the 5 peaks in fft [0-bufferSize/2]
			double[] peakMagVals = new double[5]; //magnitudes of the 5 peaks in fft
			
			
			long lastDuration = 0, lastTime = 0; //measurement frequency : for 1000/20 = 50 Hz
			// The loop tests the flag of whichever channel is selected now, not the one it started
			// on. Selecting a channel whose running flag is false therefore ends this thread.
			while (running[selectedChannel - 1] && audioRecord != null //keep recording while needed
					&& (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)) {
				
				activeChannel = selectedChannel; //chart that will be refreshed
				// lastTime holds the start of processing and lastDuration the time it ended, so
				// their difference is the work time of one pass. With 8 ms of work the next pass
				// sleeps 12 ms; with 20 ms or more it does not sleep. On the first pass both are 0
				// and the thread sleeps the full 20 ms.
				if (lastDuration - lastTime < 20) { //limit refresh rate to 50 Hz
					try {
						Thread.sleep(20 - lastDuration + lastTime);
					} catch (InterruptedException e) {
						break; //stopped while waiting, the recorder may be gone
					}
				}
				lastTime = System.currentTimeMillis(); //store timestamp
				
				//read new audio samples to buffer 
				if (!use8Bit) readCount = audioRecord.read(
						shortBuffer, 0, bufferSize);				
				else readCount = audioRecord.read(
						byteBuffer, 0, bufferSize);

				//multiply audio samples by window
				for (int i = 0, k = 0; i < fftSize && k < readCount; ++k, i = i + 2) { 
					// Scales samples to the range -1.0 up to just below 1.0: 16-bit values are
					// divided by 32768, unsigned 8-bit values less 128 by 128. Real parts go to
					// even indexes and imaginary parts to odd ones, so sample k lands at index 2k.
					if (!use8Bit) windowedInput[i] = ((double)shortBuffer[k]) / (Short.MAX_VALUE + 1);
					else windowedInput[i] = ((double)((byteBuffer[k] & 0xFF) - 128)) / (Byte.MAX_VALUE + 1);
					// The weight 0.5 · (1 − cos(2πk / (bufferSize − 1))) is 0 at k = 0, 1 at the
					// middle of the block and 0 again at k = 2047.
					windowedInput[i] = (0.5 * (1.0 - Math.cos((Math.PI * 2 * k) / 
							(bufferSize - 1)))) * windowedInput[i];
					windowedInput[i + 1] = 0; //set imaginary part to 0
				}
				
				// A short read would leave samples from the previous pass in the tail.
				// Zero-filling from 2 · readCount prevents that: a read of 1500 samples clears
				// indexes 3000 to 4095.
				if (readCount < 0) readCount = 0; //error
				else //all other values are zero
					for (int i = 2 * readCount; i < fftSize; ++i) windowedInput[i] = 0;
					
				//copy input for fft
				for (int i = 0; i < fftSize; ++i) fftInput[i] = windowedInput[i];
				
				//calculate fft
				fft.complexForward(fftInput);
				
				//reset current level value
				levels[activeChannel - 1] = 0;
				
				//reset peak levels and frequencies
				for (int i = 0; i < 5; ++i) { peakFreqVals[i] = 0; peakMagVals[i] = 0; }
				
				//calculate spectrum values
				int freqIndex = 0;
				//k - frequency bin index
				for (int k = 0; k < bufferSize; k = k + 2) {
					//calculate dB value for frequency bin
					magnitudes[freqIndex] = 20 * Math.log10(
							Math.sqrt(
							Math.pow(fftInput[k], 2) + 
							Math.pow(fftInput[k + 1], 2)) /0.03);
					
					//frequency bin -> calibration band index
					int fBandIndex = 1;
					// Maps a bin to its calibration entry as round(ln(freqIndex) / ln(1.41)), with
					// bins 0 and 1 both using entry 1. Bin 100 gives round(13.4) = 13, and the top
					// bin 1023 gives round(20.2) = 20. So app.calibration needs at least 21
					// entries. Entry 0 is an offset added to every bin.
					if (freqIndex > 1) fBandIndex = (int)Math.round(Math.log(freqIndex) / Math.log(1.41));

					//add correction factor
					magnitudes[freqIndex] += app.calibration[fBandIndex] + app.calibration[0];	
					
					//add to overall level (convert back to "power" value)
					levels[activeChannel - 1] = levels[activeChannel - 1] + 
							Math.pow(10, magnitudes[freqIndex] / 20) * 0.03;
					// levels accumulates amplitudes, because 10^(m / 20) · 0.03 undoes the dB
					// step. A bin of exact silence is negative infinity in dB and adds 0.
					++freqIndex;
				}
				
				//find peak values
				//k - frequency bin index
				int rtaBandIndex = 0;
				// Sorts the 1024 bins into five peak slots as round(log base 1.41 of (k + 1) / 5).
				// Bin 1023 gives round(20.2 / 5) = 4, the last slot. With bufferSize 8192 the top
				// bin would give round(24.2 / 5) = 5, past the end of the five-element arrays.
				// Slots start at 0 and the test is strict, so only bins above 0 dB become peaks,
				// and on a tie the lower bin wins.
				for (int k = 0; k < bufferSize / 2; ++k) {
					//find peak band index for frequency bin
					rtaBandIndex = (int)Math.round(
							Math.log(k + 1) / Math.log(1.41) * 4 / 20);
					
					//in case there is a new peak within band
					if (magnitudes[k] > peakMagVals[rtaBandIndex]) {
						//set magnitude value
						peakMagVals[rtaBandIndex] = magnitudes[k];
						//set frequency bin
						peakFreqVals[rtaBandIndex] = k;
					}
				}
				
				//complete the calculation of overall level value (convert "power" back to level)
				levels[activeChannel - 1] = Math.log10(levels[activeChannel - 1] 
						/ 0.03) * 20;
				// The overall level is 20 · log10(sum / 0.03). 1000 bins at 40 dB each sum to
				// 3000, which gives 100 dB. Equal bins therefore add 20 · log10(bin count) to the
				// per-bin level.
				currentSpl = levels[activeChannel - 1]; 
				
				//new series for charts
				spectrumSeries[activeChannel - 1] = new d("");
				// Each pass builds new series objects instead of clearing the old ones. Peak hold
				// and the compare chart keep references to earlier objects, so reusing these
				// objects would change held and compared values. levelSeries gets one point at x =
				// -1, matching the x minimum of -1.0 and the "S" label set in initCharts.
				levelSeries[activeChannel - 1] = new d("");
				averageSeries = new d("");
				
				//levels bar
				levelSeries[activeChannel - 1].a(-1, levels[activeChannel - 1]);
								
				//rta bands
				int fBandIndex = 0, lastElem = 0, firstElem = 0;
				double freqBandValue = 0, totalRTABandValue = 0;
					
				//k - rta band index
				for (int k = 0; fBandIndex < magnitudes.length / 1.41 + 1; k++) {
					
					// Band k is centred on bin round(1.41^(k + 1)). It starts right after the
					// previous band and ends as far past the centre as it starts before it. Band 6
					// centres on 11 and covers 9 to 13; band 7 centres on 16 and covers 14 to 18.
					// The loop stops once a centre reaches 1024 / 1.41 + 1, about 727, which first
					// happens at k = 19 (centre 965). That gives exactly 20 bands, x = 0 to 19.
					// Bin 0 is never in a band.
					fBandIndex = (int)Math.round(Math.pow(1.41, k + 1)); //find center frequency index
					//find first and last frequencies belonging to band
					firstElem = lastElem + 1; //band starts after the previous one
					lastElem = fBandIndex + (fBandIndex - firstElem); //frequencies over center
					// Keeps the top band inside magnitudes; without the clip it would index past
					// bin 1023.
					if (lastElem >= magnitudes.length) lastElem = magnitudes.length - 1; //fix range
					
					//calculate average energy content
					totalRTABandValue = 0;
					// Averages in the amplitude domain: each dB value is turned back into
					// amplitude, the values are summed and divided by the bin count, and the
					// result is converted to dB. Two bins at 60 and 40 dB average to about 55 dB,
					// not 50. Every band has at least one bin, so the divisor is never zero.
					for (int l = firstElem; l <= lastElem; ++l) {
						totalRTABandValue = totalRTABandValue + Math.
								pow(10, magnitudes[l] / 20) * 0.03;
					}
					
					//calculate the average dB value within band
					freqBandValue = Math.log10(totalRTABandValue / (lastElem - firstElem + 1) / 0.03) * 20;
					
					//add value to spectrum
					spectrumSeries[activeChannel-1].a(k, freqBandValue);
					
					//if necessary add markers at peak values
					if (app.showPeakLabels) {
						// A slot never raised above 0 dB stays at bin 0. No band contains bin 0,
						// so such a slot is never labelled.
						for (int l = 0; l < 5; l++) {
							if (peakFreqVals[l] >= firstElem && peakFreqVals[l] <= lastElem) {//find corresponding values
								//first peak: label if far from or louder than the next peak
								if (l == 0) {
									// Neighbouring peaks are compared by their position in
									// 1.41-ratio steps. A label is drawn when the neighbour is
									// more than 3 steps away or quieter. Slot 0 checks only the
									// next slot, slot 4 only the previous one, and the others both
									// sides.
									if (Math.round(Math.log(peakFreqVals[l + 1] + 1) / Math.log(1.41)) - 
											Math.round(Math.log(peakFreqVals[l] + 1) / Math.log(1.41)) > 3
											|| peakMagVals[l + 1] < peakMagVals[l]) {
										// The frequency uses integer arithmetic, bin · sampleRate
										// / bufferSize: bin 100 at 44100 Hz reads "2153 Hz". The
										// label sits 10 dB above the band value.
										spectrumSeries[activeChannel-1].a(String.valueOf(
												peakFreqVals[l]*sampleRate/bufferSize)+" Hz", k, freqBandValue + 10);
									}
								//last peak: label if far from or louder than the previous peak
								} else if (l == 4) {
									if (Math.round(Math.log(peakFreqVals[l] + 1) / Math.log(1.41)) - 
											Math.round(Math.log(peakFreqVals[l - 1] + 1) / Math.log(1.41)) > 3
											|| peakMagVals[l - 1] < peakMagVals[l]) {
										spectrumSeries[activeChannel-1].a(String.valueOf(
												peakFreqVals[l]*sampleRate/bufferSize)+" Hz", k, freqBandValue + 10);
									}
								//intermediate peaks: check neighbours on both sides
								} else {
									if (Math.round(Math.log(peakFreqVals[l] + 1) / Math.log(1.41)) - 
											Math.round(Math.log(peakFreqVals[l - 1] + 1) / Math.log(1.41)) > 3
											|| peakMagVals[l - 1] < peakMagVals[l]) {
										if (Math.round(Math.log(peakFreqVals[l + 1] + 1) / Math.log(1.41)) - 
												Math.round(Math.log(peakFreqVals[l] + 1) / Math.log(1.41)) > 3
												|| peakMagVals[l + 1] < peakMagVals[l]) {
											spectrumSeries[activeChannel-1].a(String.valueOf(
													peakFreqVals[l]*sampleRate/bufferSize)+" Hz", k, freqBandValue + 10);
										}
									}
								}
							}
						}
					}
					
					// Draws the overall level minus 20 · log10(1024) ≈ 60.2 dB, the per-bin level
					// that all 1024 bins would need to share to produce it. An overall 100 dB puts
					// the line at about 39.8 dB.
					if (app.showAverageLevel) {
						averageSeries.a(k, levels[activeChannel - 1] - 
								Math.log10(bufferSize / 2) * 20);
					}
				}
				
				//if peak hold needed for current channel
				if (peakHoldEnabled[activeChannel - 1]) {
					//last spectrum (maximum in time dimension)
					if (levels[activeChannel - 1] > peakLevels[activeChannel - 1]) {
						peakLevels[activeChannel - 1] = levels[activeChannel - 1];
						// Stores references, not copies. The held spectrum, average line and level
						// bar all come from the loudest pass so far, judged by overall level only.
						// Switching hold on resets peakLevels to 0, so the first pass above 0 dB
						// is captured.
						peakSeries[activeChannel - 1] = spectrumSeries[activeChannel - 1];
						holdSeries[activeChannel - 1] = averageSeries;
						peakLevelSeries[activeChannel - 1] = levelSeries[activeChannel - 1];
					}
				} else {//otherwise, create new empty series (no peak indicator on plot)
					// With hold off, the held series are replaced by empty ones on every pass.
					// peakLevels keeps its value until hold is switched on again.
					peakSeries[activeChannel - 1] = new d("");
					holdSeries[activeChannel - 1] = new d("");
					peakLevelSeries[activeChannel - 1] = new d("");
				}
				
				//add the spectrum and level into the chart dataset
				synchronized (MainActivity.this) {
					// The UI runnable skips its redraw while updatingChart is true.
					updatingChart = true;
					
					chartData = new c();
					chartData.a(peakSeries[activeChannel - 1]); //peak
					chartData.a(holdSeries[activeChannel - 1]); //average level at peak
					chartData.a(spectrumSeries[activeChannel - 1]); //spectrum				
					chartData.a(averageSeries); //average level
					chartData.a(peakLevelSeries[activeChannel - 1]); //peak level
					chartData.a(levelSeries[activeChannel - 1]); //level
					
					updatingChart = false;
				}
				
				//only chart for channel currently on screen should be refreshed
				if (selectedChannel == activeChannel && !compareMode) {
					// selectedChannel and compareMode are checked again inside the runnable,
					// because the user can switch channel or enter compare mode before it runs.
					runOnUiThread(new Runnable() {
						public void run() {
							//check again if the correct chart is selected
							if (selectedChannel == activeChannel && !compareMode) {
								//refresh view with new chart data
								if (!updatingChart) {
									synchronized (MainActivity.this) {
										updatingChart = true;
										try {
											chartContainer.removeAllViews();
											// Builds a new chart for every frame and stores it in
											// charts, so a channel button later shows that
											// channel's last drawn frame. An exception here drops
											// only this frame.
											charts[activeChannel - 1] = org.a.a_2.a(
													getBaseContext(), chartData, plot, chartTypes);
											charts[activeChannel - 1].d();
											currentChart = charts[activeChannel - 1]; 
											chartContainer.addView(currentChart);
										} catch (Exception ex) {}
										updatingChart = false;
									}
								}
								//update of the SPL label element
								splText.setText(splFormat.format(currentSpl) + " dB");
								//set color of the label based on value limit
								if (currentSpl < 70) splText.setTextColor(Color.GREEN);
								else if (currentSpl < 100) splText.setTextColor(Color.YELLOW);
								else splText.setTextColor(Color.RED); 
								
							}
						}
					});
				}
				
				//time necessary to calculate results and update the UI
				lastDuration = System.currentTimeMillis();
			}
			
			//microphone no longer needed, release it for other audio applications
			if (audioRecord != null) {
				try {
					audioRecord.stop();
					audioRecord.release();
					audioRecord = null;
				} catch (Exception ex) {}
			}
		}
	}
	
	/**
	 * These sizes are fixed from bufferSize when the activity object is built. Changing bufferSize
	 * later leaves fftSize, the arrays below and fft sized for 2048 samples.
	 */
	int fftSize = 2 * bufferSize; // 2 components per sample - Im & Re
	DoubleFFT_1D fft = new DoubleFFT_1D(bufferSize);

	double[] fftInput = new double[fftSize];//fft result
	double[] windowedInput = new double[fftSize]; //windowed input signal
	/**
	 * One entry per bin below half the sample rate: 1024 entries for 2048 samples.
	 */
	double[] magnitudes = new double[bufferSize / 2]; // spectrum magnitudes in dB
	
	boolean updatingChart = false; // chart data is being replaced
	
	boolean compareMode = false, //show all three channels for comparison
			savedBluetoothSco = false; //audio routing state to restore on pause
	boolean savedSpeakerphone = false;
	boolean savedWiredHeadset = false;
	int savedAudioMode = 0;
	
	/**
	 * Channels are numbered 1 to 3; every per-channel array is indexed with channel − 1.
	 */
	int selectedChannel = 1, activeChannel = 1; //default value - channel number 1
	/**
	 * The channel buttons call setChecked on the peak-hold toggle, which fires its listener. This
	 * flag stops that listener from clearing the stored peak.
	 */
	boolean switchingChannel = false; //channel switch in progress - peak values are kept
	
	short[] shortBuffer = new short[bufferSize]; //16 bit PCM audio buffer
	byte[] byteBuffer = new byte[bufferSize]; //8 bit PCM audio buffer
	
	//called when the activity is first created
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		app = (App)getApplication();
		
		dpi = getResources().getDisplayMetrics().densityDpi; //density of display in dots per inch
		
		//init the available containers
		chartContainer = findViewById(R.id.chart); //chart
		optionsContainer = findViewById(R.id.options);
		mainLayout = findViewById(R.id.main);
		
		initCharts(); //add chart to chart container
		
		//SPL text
		splText = findViewById(R.id.textViewSPL);
		
		//peak hold button
        peakHoldToggle = findViewById(R.id.toggleButtonPeakHold);
		peakHoldToggle.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
		peakHoldToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					peakHoldEnabled[selectedChannel - 1] = true;
					// Switching hold on by hand clears the stored peak level; during a channel
					// switch the stored peak is kept.
					if (!switchingChannel) peakLevels[selectedChannel - 1] = 0;
				} else peakHoldEnabled[selectedChannel - 1] = false;
			}
		});
		
		//RTA toggle
		rtaToggle = findViewById(R.id.toggleButtonRTA);
		rtaToggle.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
		rtaToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Also fired by setChecked from the channel buttons. They set selectedChannel
				// first, so recording starts or stops for the newly selected channel. Only the
				// latest thread is kept in recordingThread.
				if (isChecked) {
					running[selectedChannel - 1] = true;
					recordingThread = new RecordingThread();
					recordingThread.start();
				} else {
					if (recordingThread != null) {
						running[selectedChannel - 1] = false;
				    	recordingThread.interrupt();
				    	recordingThread = null;
					}
				}
			}
		});
		
		settingsButton = findViewById(R.id.buttonSettings); //settings button
		settingsButton.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha)); //set alpha (transparency 0-255)
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), PrefsActivity.class)); //show preference screen
			}
		});
		
		signalButton = findViewById(R.id.buttonSignal); //signal button
		signalButton.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha)); //set alpha (transparency 0-255)
		signalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), SignalActivity.class); // signal screen
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); //reuse existing signal screen
				startActivity(intent);
			}
		});
		
		channel1Button = findViewById(R.id.button1); //first channel button
		channel1Button.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha)); //set alpha (transparency 0-255)
		channel1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedChannel = 1; //save selected channel
				switchingChannel = true; //signalize channel switch
				compareMode = false; //deactivate comparemode
				
				//switch button value
				compareButton.setText(MainActivity.this.getString(R.string.compare));
				
				//switch button status (button off if peak hold disabled)
				if (peakHoldEnabled[selectedChannel - 1]) peakHoldToggle.setChecked(true);
				else peakHoldToggle.setChecked(false);
				
				if (running[selectedChannel - 1]) rtaToggle.setChecked(true);
				else rtaToggle.setChecked(false);
				
				//change label to level value
				splText.setText(splFormat.format(levels[selectedChannel - 1]) + " dB");
				if (levels[selectedChannel - 1] < 70) splText.setTextColor(Color.GREEN);
				else if (levels[selectedChannel - 1] < 100) splText.setTextColor(Color.YELLOW);
				else splText.setTextColor(Color.RED);
				
				// Shows the chart last stored for the channel. It changes only when that channel's
				// thread draws again.
				chartContainer.removeView(currentChart); //remove existing chart
				currentChart = charts[selectedChannel - 1]; //replace by channel chart
				chartContainer.addView(currentChart); //show chart
				switchingChannel = false; //signalize channel switch end
			}
		});
		
		channel2Button = findViewById(R.id.button2); //second channel button
		channel2Button.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha)); //set alpha (transparency 0-255)
		channel2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedChannel = 2; //save selected channel
				switchingChannel = true; //signalize channel switch
				compareMode = false; //deactivate comparemode
				
				//switch button value
				compareButton.setText(MainActivity.this.getString(R.string.compare));	
				
				//switch button status (button off if peak hold disabled)				
				if (peakHoldEnabled[selectedChannel - 1]) peakHoldToggle.setChecked(true);
				else peakHoldToggle.setChecked(false);
				
				if (running[selectedChannel - 1]) rtaToggle.setChecked(true);
				else rtaToggle.setChecked(false);
				
				//change label to level value
				splText.setText(splFormat.format(levels[selectedChannel - 1]) + " dB");
				if (levels[selectedChannel - 1] < 70) splText.setTextColor(Color.GREEN);
				else if (levels[selectedChannel - 1] < 100) splText.setTextColor(Color.YELLOW);
				else splText.setTextColor(Color.RED);

				chartContainer.removeView(currentChart); //remove existing chart
				currentChart = charts[selectedChannel - 1]; //replace by channel chart
				chartContainer.addView(currentChart); //show chart
				switchingChannel = false; //signalize channel switch end
			}
		});
		
		channel3Button = findViewById(R.id.button3); //third channel button
		channel3Button.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha)); //set alpha (transparency 0-255)
		channel3Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedChannel = 3; //save selected channel
				switchingChannel = true; //signalize channel switch
				compareMode = false; //deactivate comparemode
				
				//switch button value
				compareButton.setText(MainActivity.this.getString(R.string.compare));	
				
				//switch button status (button off if peak hold disabled)				
				if (peakHoldEnabled[selectedChannel - 1]) peakHoldToggle.setChecked(true);
				else peakHoldToggle.setChecked(false);
				
				if (running[selectedChannel - 1]) rtaToggle.setChecked(true);
				else rtaToggle.setChecked(false);
				
				//change label to level value
				splText.setText(splFormat.format(levels[selectedChannel - 1]) + " dB");
				if (levels[selectedChannel - 1] < 70) splText.setTextColor(Color.GREEN);
				else if (levels[selectedChannel - 1] < 100) splText.setTextColor(Color.YELLOW);
				else splText.setTextColor(Color.RED);

				chartContainer.removeView(currentChart); //remove existing chart
				currentChart = charts[selectedChannel - 1]; //replace by channel chart
				chartContainer.addView(currentChart); //show chart
				switchingChannel = false; //signalize channel switch end
			}
		});		
		
		//initialize compare button
		compareButton = findViewById(R.id.buttonComp); //switch to compare display
		compareButton.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
		
		// The button's text doubles as the mode state: compare mode is entered only when the text
		// equals R.string.compare, so both branches must keep setting it.
		compareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//if the button is currently "Compare" switch to comparemode
				if (compareButton.getText().toString().equals(getString(R.string.compare))) {
					compareMode = true; //set comparemode
					buildCompareCharts(); //build new comparemode chart
					
					//change label to level value
					splText.setText(splFormat.format(0) + " dB");
					splText.setTextColor(Color.GREEN);
					
					compareButton.setText(getString(R.string.back));
				} else { //other way
					compareMode = false; //deactivate comparemode
					
					//switch button status (button off if peak hold disabled)
					if (peakHoldEnabled[selectedChannel - 1]) peakHoldToggle.setChecked(true);
					else peakHoldToggle.setChecked(false);
					
					if (running[selectedChannel - 1]) rtaToggle.setChecked(true);
					else rtaToggle.setChecked(false);
					
					//change label to level value
					splText.setText(splFormat.format(levels[selectedChannel - 1]) + " dB");
					if (levels[selectedChannel - 1] < 70) splText.setTextColor(Color.GREEN);
					else if (levels[selectedChannel - 1] < 100) splText.setTextColor(Color.YELLOW);
					else splText.setTextColor(Color.RED);

					chartContainer.removeView(currentChart); //remove existing chart
					currentChart = charts[selectedChannel - 1]; //replace by channel chart
					chartContainer.addView(currentChart); //show chart
					
					compareButton.setText(getString(R.string.compare));	
				}
			}
		});
	}
	
	//initialize the charts (one for each channel)
	private void initCharts() {
		//all data series needed for chart
		averageSeries = new d("");
		
		//init array elements
		for (int i = 0; i < peakSeries.length; ++i){
			spectrumSeries[i] = new d("");
			levelSeries[i] = new d("");
			peakSeries[i] = new d("");
			holdSeries[i] = new d("");
			peakLevelSeries[i] = new d("");	
		}

		// fill with data to prevent problems in further processing
		for (int i = 0; i < 20; i++) {
			// Twenty points at x = 0 to 19 match the 20 bands produced by the recording loop.
			averageSeries.a(i, -1.0);
			for (int l = 0; l < spectrumSeries.length; ++l) {
				spectrumSeries[l].a(i, -1.0);
			}
		}

		// add spectrum series and labels to dataset
		chartData = new c();
		
		// The recording thread adds the same six series in the same order. chartTypes and the
		// renderers pair with them by position.
		chartData.a(peakSeries[selectedChannel - 1]);
		chartData.a(holdSeries[selectedChannel - 1]);
		chartData.a(spectrumSeries[selectedChannel - 1]);
		chartData.a(averageSeries);
		chartData.a(peakLevelSeries[selectedChannel - 1]);
		chartData.a(levelSeries[selectedChannel - 1]);
		
		//yellow style for the spectrum and its peak labels
		spectrumStyle = new e();
		spectrumStyle.b(Color.YELLOW);
		// dpi / 15 is integer division before the cast: 480 dpi gives 32 and 160 dpi gives 10.
		spectrumStyle.b((float) (dpi / 15));
		spectrumStyle.a(Paint.Align.CENTER);
		spectrumStyle.a(true);
		spectrumStyle.a(0.0, Color.YELLOW);
		spectrumStyle.b(app.maxLevel - 30, Color.RED);
		
		//gray style for the held peak spectrum and its labels
		peakHoldStyle = new e();
		peakHoldStyle.b(Color.LTGRAY);
		peakHoldStyle.b((float) (dpi / 15));
		peakHoldStyle.a(Paint.Align.CENTER);
		peakHoldStyle.a(true);
		peakHoldStyle.a(0.0, Color.LTGRAY);
		peakHoldStyle.b(app.maxLevel - 30, Color.GRAY);
		
		//green to red style for the level
		levelStyle = new e();
		levelStyle.a(true);
		levelStyle.a(0.0, Color.GREEN);
		levelStyle.b(app.maxLevel, Color.RED);
		
		//white to dark gray style for the level at peak
		peakLevelStyle = new e();
		peakLevelStyle.a(true);
		peakLevelStyle.a(0.0, Color.WHITE);
		peakLevelStyle.b(app.maxLevel, Color.DKGRAY);		
		
		e averageStyle = new e();
		averageStyle.a(Color.GREEN);
		e holdStyle = new e();
		holdStyle.a(Color.DKGRAY);		
		
		// set the renderer of the whole chart
		plot = new org.a.c.d();
		plot.c((float) (dpi / 15)); // text size
		plot.a("Frequency [Hz]"); //x axis label
		
		plot.m(Color.TRANSPARENT); //transparent
		
		// minimum and maximum values of the ranges on plot
		plot.a(-1.0);
		plot.b(19.5); 
		
		plot.b("SPL [dB]"); //y axis label
		
		plot.c(0.0); // Settings for y axis
		plot.o(12); // number of labels on y axis
		plot.a(Paint.Align.RIGHT);
		
		plot.d(app.maxLevel);
		plot.e(.1);
		
		plot.c(true);
		plot.f(true);
		
		plot.a(false, false);
		plot.b(false, false);
		
		plot.g(false);
		
		//series renderers in order of the dataset
		plot.a(peakHoldStyle);
		plot.a(holdStyle);
		plot.a(spectrumStyle);
		plot.a(averageStyle);
		plot.a(peakLevelStyle);
		plot.a(levelStyle);
		
		// plot margins
		int[] margins = {0, dpi / 6, dpi / 22, 0};
		// At 480 dpi the margins are 0, 80, 21 and 0.
		plot.a(margins);
		
		plot.a((float) (dpi / 15));
		plot.a(-1.0, "S");	

		int freq = 0;
		int freqIndex = 0;
		
		try {
			// From onCreate no recorder has been assigned yet, so this throws and the labels are
			// computed for 44100 Hz.
			sampleRate = audioRecord.getSampleRate();
		} catch (Exception x) {
			sampleRate = 44100;
		}
		String label = "";
		
		// x axis labels at band centers, every second one shown
		for (int k = 0; freqIndex < (double) bufferSize / 2 / 1.41 + 1; ++k) {
			freqIndex = (int) Math.round(
					Math.pow(1.41, k + 1));
			// Each label is the Hz value of the band's centre bin plus 0.5. Below 1 kHz it is
			// rounded down to 10 Hz, and up to 10 kHz to 0.1 kHz. At 44100 Hz, band 12 (bin 87) is
			// 1884 Hz, shown as "1.8k". Band 18 (bin 684) is 14739 Hz, shown as "14k".
			freq = (int) ((freqIndex + 0.5) * sampleRate / bufferSize);

			if (freq > 10000) {
				label = Integer.toString(freq / 1000) + "k";
			} else if (freq > 1000) {
				label = Double.toString(
						freq / 100 / 10.0) + "k";
			} else
				label = Integer.toString(freq / 10 * 10);		
			
			// Odd bands get an empty label, so only even bands carry text.
			if (k % 2 != 0) label = "";
			
			plot.a(k, label);
		}
			
		// Types pair with the dataset by position: peak, spectrum and both level series are bars,
		// and the hold and average series are lines. The renderers added above follow the same
		// order: peakHoldStyle, holdStyle, spectrumStyle, averageStyle, peakLevelStyle, levelStyle.
		chartTypes = new String[] {"Bar", "Line", "Bar", "Line", "Bar", "Bar"};
		
		// Each channel gets its own chart object. All start from the same dataset and are replaced
		// frame by frame by the recording thread.
		for (int i = 0; i < charts.length; ++i) {
			charts[i] = org.a.a_2.a(
					this,
					chartData,
					plot,
					chartTypes);
		}
				
		//set the initial plot
		currentChart = charts[selectedChannel - 1];
		chartContainer.addView(currentChart);
	}
	
	/**
	 * Builds a comparison chart from the current series objects of all three channels. The
	 * recording thread swaps in new objects rather than editing these, and skips redrawing in
	 * compare mode. The chart therefore stays a still picture of the moment the button was
	 * pressed.
	 */
	private void buildCompareCharts() {
		c compareData = new c();
		
		// Four series per channel, in the same order as the twelve renderers and twelve chart
		// types below; all three lists must change together.
		for (int i = 0; i < spectrumSeries.length; ++i) {
			compareData.a(peakSeries[i]);
			compareData.a(spectrumSeries[i]);
			compareData.a(peakLevelSeries[i]);
			compareData.a(levelSeries[i]);
		}
		
		//spectrum lines of the channels
		e spectrumLine1 = new e();
		e spectrumLine2 = new e();
		e spectrumLine3 = new e();
		//peak spectrum lines of the channels
		e peakLine1 = new e();
		e peakLine2 = new e();
		e peakLine3 = new e();
		//level points of the channels
		e levelPoint1 = new e();
		e levelPoint2 = new e();
		e levelPoint3 = new e();
		//peak level points of the channels
		e peakLevelPoint1 = new e();
		e peakLevelPoint2 = new e();
		e peakLevelPoint3 = new e();
		
		spectrumLine1.b(Float.MIN_VALUE);
		spectrumLine2.b(Float.MIN_VALUE);
		spectrumLine3.b(Float.MIN_VALUE);
		peakLine1.b(Float.MIN_VALUE);
		peakLine2.b(Float.MIN_VALUE);
		peakLine3.b(Float.MIN_VALUE);
		
		spectrumLine1.b(Color.BLACK);
		spectrumLine2.b(Color.BLACK);
		spectrumLine3.b(Color.BLACK);
		peakLine1.b(Color.BLACK);
		peakLine2.b(Color.BLACK);
		peakLine3.b(Color.BLACK);
		
		//channel colors: red, green, blue; light shades for peaks
		spectrumLine1.a(Color.RED);
		spectrumLine2.a(Color.GREEN);
		spectrumLine3.a(Color.BLUE);
		peakLine1.a(Color.rgb(255, 180, 180));
		peakLine2.a(Color.rgb(180, 255, 180));
		peakLine3.a(Color.rgb(180, 180, 255));
		
		levelPoint1.a(Color.RED);
		levelPoint1.a(h.CIRCLE);
		levelPoint1.a((float) (dpi / 40));
		levelPoint2.a(Color.GREEN);
		levelPoint2.a(h.CIRCLE);
		levelPoint2.a((float) (dpi / 40));
		levelPoint3.a(Color.BLUE);
		levelPoint3.a(h.CIRCLE);
		levelPoint3.a((float) (dpi / 40));
		peakLevelPoint1.a(Color.rgb(255, 180, 180));
		peakLevelPoint1.a(h.CIRCLE);
		peakLevelPoint1.a((float) (dpi / 40));
		peakLevelPoint2.a(Color.rgb(180, 255, 180));
		peakLevelPoint2.a(h.CIRCLE);
		peakLevelPoint2.a((float) (dpi / 40));
		peakLevelPoint3.a(Color.rgb(180, 180, 255));
		peakLevelPoint3.a(h.CIRCLE);
		peakLevelPoint3.a((float) (dpi / 40));
				
		org.a.c.d comparePlot = new org.a.c.d();
		comparePlot.c((float) (dpi / 15));
		comparePlot.a("Frequency [Hz]");
		
		comparePlot.m(Color.TRANSPARENT); //transparent
		// minimum and maximum values of the ranges on plot
		comparePlot.a(-1.0);
		comparePlot.b(19.5); 
		
		comparePlot.b("SPL [dB]"); //y axis label
		
		comparePlot.c(0.0); // Settings for y axis
		comparePlot.o(12); // number of labels on y axis
		comparePlot.a(Paint.Align.RIGHT);
		
		comparePlot.d(app.maxLevel);
		comparePlot.e(.1);
		
		comparePlot.c(true);
		comparePlot.f(true);
		
		comparePlot.a(false, false);
		comparePlot.b(false, false);
		
		comparePlot.g(false);
		
		// plot margins
		int[] margins = {0, dpi / 6, dpi / 22, 0};
		comparePlot.a(margins);
		
		comparePlot.a((float) (dpi / 15));
		comparePlot.a(-1.0, "S");
		
		//series renderers in order of the dataset
		comparePlot.a(peakLine1);
		comparePlot.a(spectrumLine1);
		comparePlot.a(peakLevelPoint1);
		comparePlot.a(levelPoint1);
		comparePlot.a(peakLine2);
		comparePlot.a(spectrumLine2);
		comparePlot.a(peakLevelPoint2);
		comparePlot.a(levelPoint2);
		comparePlot.a(peakLine3);
		comparePlot.a(spectrumLine3);
		comparePlot.a(peakLevelPoint3);
		comparePlot.a(levelPoint3);
		
		int freq = 0;
		int freqIndex = 0;
		String label = "";
		
		// x axis labels at band centers, every second one shown
		for (int k = 0; freqIndex < (double) bufferSize / 2 / 1.41 + 1; ++k) {
			freqIndex = (int) Math.round(
					Math.pow(1.41, k + 1));
			freq = (int) ((freqIndex + 0.5) * sampleRate / bufferSize);

			if (freq > 10000) {
				label = Integer.toString(freq / 1000) + "k";
			} else if (freq > 1000) {
				label = Double.toString(
						freq / 100 / 10.0) + "k";
			} else
				label = Integer.toString(freq / 10 * 10);		
			
			if (k % 2 != 0) label = "";
			
			comparePlot.a(k, label);
		}
		
		b_2 compareChart = org.a.a_2.a(
				this,
				compareData,
				comparePlot,
				new String[]{"Line","Line", "Scatter", "Scatter", 
				"Line","Line", "Scatter", "Scatter", 
				"Line","Line", "Scatter", "Scatter"});
		
		//replace chart
		chartContainer.removeView(currentChart);
		currentChart = compareChart;
		chartContainer.addView(currentChart);
	}
	
	//obtain the recorder
	public AudioRecord findAudioRecord() {

		// Tries sample rates from highest down, 16-bit before 8-bit, then buffer multipliers 1, 2,
		// 4 and 8. It returns the first recorder that can start and read one block. That recorder
		// is returned stopped, and the caller starts it. use8Bit is set before each attempt, so it
		// matches the returned format. On null it is left at the last format tried.
		short[] buffer = new short[bufferSize];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = 0;
		}
		AudioRecord recorder = null;

		for (int rate : sampleRates) { //various sample rates
			//different formats	
			for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_16BIT,
					AudioFormat.ENCODING_PCM_8BIT }) {
				//use PCM 8 bit if necessary
				if (audioFormat == AudioFormat.ENCODING_PCM_8BIT) use8Bit = true;
				else use8Bit = false;
	
				//different channels	
				for (short channelConfig : new short[] {AudioFormat.CHANNEL_IN_MONO}) {
					//various multipliers of min buffer size
					for (int multiplier : new int[] {1, 2, 4,
							8 }) {
						// minBufferSize is raised to at least bufferSize · 2 bytes (4096), room
						// for one block of 2048 16-bit samples.
						try {
							minBufferSize = AudioRecord
									.getMinBufferSize(rate, channelConfig,
											audioFormat);
							
							//if valid value but lower than two sample buffers
							if (minBufferSize != AudioRecord.ERROR_BAD_VALUE 
									&& minBufferSize < bufferSize * 2)
								minBufferSize = bufferSize * 2;
							
							//configuration not supported
							if (minBufferSize == AudioRecord.ERROR_BAD_VALUE)
								continue;
							
							//if can not read needed amount of bytes
							if (minBufferSize < bufferSize * 2) continue;
							
							//option appropriate - free older recorders
							if (recorder != null) {
								try {
									recorder.release();
									audioRecord.release();
								} catch (Exception ex) {}
							}
							
							//current amount of audio data to be recorded
							int buffer_size = multiplier * minBufferSize;
	
							// Asks for the minimum times the multiplier, e.g. 2 × 4096 = 8192
							// bytes. A larger multiplier is tried only when a smaller one fails to
							// construct or read.
							try {
								recorder = new AudioRecord(
										MediaRecorder.AudioSource.MIC, rate,
										channelConfig, audioFormat, buffer_size);
							} catch (Exception ex) {
								continue;
							}
							try {
								recorder.startRecording();
								int numberRead = recorder.read(buffer, 0,
										bufferSize);
								recorder.stop();
	
								// An error code from the trial read moves on to the next
								// configuration.
								if (numberRead == AudioRecord.ERROR_INVALID_OPERATION
										|| numberRead == AudioRecord.ERROR_BAD_VALUE)
									continue;
	
								return recorder;
							} catch (Exception ex) {}
						} catch (Exception ex) {
							//try the next configuration
						}
					}
				}
			}			
		}
		
		if (recorder != null) recorder.release(); //the last one failed too
		return null; //no suitable audio recorder found
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (app.feedbackEnabled) getMenuInflater().inflate(R.menu.main, menu);
		else getMenuInflater().inflate(R.menu.main_no_feedback, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.menu_privacy:
	    	Intent browserIntent1 = new Intent(
	    			Intent.ACTION_VIEW, 
	    			Uri.parse("http://www.developer.example/privacy")
	    	);
	    	startActivity(browserIntent1);
	        break;
	        
	    case R.id.menu_pro:
	    	Intent browserIntent2 = new Intent(
	    			Intent.ACTION_VIEW, 
	    			Uri.parse("https://play.google.com/store/apps/details?id=com.example.splspectrumanalyzerpro")
	    	);
	    	startActivity(browserIntent2);
	        break;
	        
	    case R.id.menu_feedback:
	    	showFeedbackDialog();
	        break;
	        
	    case R.id.menu_settings:
	    	Intent intent = new Intent(this, PrefsActivity.class);
	    	startActivity(intent);
	        break;
	        
	    default:
	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() { super.onDestroy(); }
	
	/**
	 * Restores the audio routing saved in onResume, stops the recording thread and releases the
	 * microphone. It then stops the service and records whether to start it again on resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		//restore bluetooth sco state
		app.audioManager.setBluetoothScoOn(savedBluetoothSco);
		app.audioManager.stopBluetoothSco();
		
		//restore speaker output
		app.audioManager.setSpeakerphoneOn(savedSpeakerphone);
		
		//restore wired headset
		app.audioManager.setWiredHeadsetOn(savedWiredHeadset);
		
		//reset used audiomode
		app.audioManager.setMode(savedAudioMode);
		
		//stop recording
		if (recordingThread != null) {
			// Clears only the selected channel's flag, which is the flag the thread's loop tests.
			running[selectedChannel - 1] = false;
	    	recordingThread.interrupt();
	    	recordingThread = null;
		}
		//microphone no longer needed, release it for other audio applications
		if (audioRecord != null) {
			try {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			} catch (Exception ex) {}
		}
		
		//if audio service should be restarted when this screen is shown again
		if (app.serviceActive) app.restartService = true;
		else app.restartService = false;
		
		//end service
		stopService(app.serviceIntent);
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
				
		//check license type for 'pro' features
		LicenseChecker.check(this);
		if (!"free".equals("pro") && App.licensed) app.showAds = false;
		
		//save current values for restoration
		savedAudioMode = app.audioManager.getMode();
		savedBluetoothSco = app.audioManager.isBluetoothScoOn();
		savedSpeakerphone = app.audioManager.isSpeakerphoneOn();
		savedWiredHeadset = app.audioManager.isWiredHeadsetOn();
				
		if (app.bluetoothMic) {
			app.audioManager.startBluetoothSco();			
			app.audioManager.setBluetoothScoOn(true);
		} else if (app.wiredHeadsetMic) {// don't do this if bluetooth sco on
				app.audioManager.setBluetoothScoOn(false);
				app.audioManager.stopBluetoothSco();
				app.audioManager.setWiredHeadsetOn(true);
				app.audioManager.setSpeakerphoneOn(false);
				
		} else {// if no headset or mic present
				app.audioManager.setBluetoothScoOn(false);
				app.audioManager.stopBluetoothSco();
				app.audioManager.setSpeakerphoneOn(true);
				app.audioManager.setWiredHeadsetOn(false);
		}
		
		app.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		
		//use new level range
		spectrumStyle.b(app.maxLevel - 30, Color.RED);
		// maxLevel may have changed in settings while paused. The styles and the y-axis maximum
		// are updated here, and the chart picks them up when the next frame is built.
		peakHoldStyle.b(app.maxLevel - 30, Color.GRAY);
		levelStyle.b(app.maxLevel, Color.RED);
		peakLevelStyle.b(app.maxLevel, Color.DKGRAY);
		
		plot.d(app.maxLevel);
		
		//restart service
		if (app.restartService) {
			startService(app.serviceIntent);
			app.restartService = false;
		}
		
		//reactivate recording task if it should be active
		if (rtaToggle.isChecked()) {
			// The toggle keeps its state across the pause, so recording resumes for the selected
			// channel only.
			running[selectedChannel - 1] = true;
			recordingThread = new RecordingThread();
			recordingThread.start();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public void showFeedbackDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.do_you_like)
		       .setCancelable(false)
		       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		                dialog.cancel();
		   	            
		                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		                builder.setMessage(R.string.would_you_rate)
		                	       .setCancelable(false)
		                	       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		                	           public void onClick(final DialogInterface dialog, final int id) {
		                	                dialog.cancel();
		                		   	            
		                	            // Marks the app as rated as soon as the user agrees,
		                	            // before the store opens.
		                	            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		                	            editor.putBoolean("rated", true);   
		                	            editor.commit();
		                	            
		                				Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
		                				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		                				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | 
		                				Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
		                				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		                				try {
		                					startActivity(goToMarket);
		                				} catch (ActivityNotFoundException e) {
		                					// Falls back to the web page when no app handles the
		                					// market scheme.
		                					startActivity(new Intent(Intent.ACTION_VIEW,
		                					Uri.parse("http://play.google.com/store/apps/details?id=" + 
		                						getBaseContext().getPackageName())));
		                				}
		                	        }
		                	    })
		                	    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		                	           public void onClick(final DialogInterface dialog, final int id) {
		                	                dialog.cancel();
		                	        }
		                }); 
		                builder.create().show();
		           }
		       })
		       .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
	           public void onClick(final DialogInterface dialog, final int id) {
	                dialog.cancel();
        }});
		       // Uses the same outer builder as the chain above, adding the third answer before
		       // create() below.
		       builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		                dialog.cancel();
		   	            
		                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		                builder.setMessage(R.string.would_you_send)
		                	       .setCancelable(false)
		                	       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		                	           public void onClick(final DialogInterface dialog, final int id) {
		                	                dialog.cancel();
		                	                
		                		        	Intent intent = new Intent(Intent.ACTION_SENDTO); 
		                		        	intent.setData(Uri.parse("mailto:feedback@developer.example")); 
		                		        	intent.putExtra(Intent.EXTRA_SUBJECT, "My feedback: " +
		                		        		getBaseContext().getPackageName()); 
		                		        	try {
		                		        		startActivity(Intent.createChooser(intent, "Send email using..."));
		                		        	} catch (Exception ex) {}
		                	        }
		                	    })
		                	    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		                	           public void onClick(final DialogInterface dialog, final int id) {
		                	                dialog.cancel();
		                	        }
		                }); 
		                builder.create().show();
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
	}

}
