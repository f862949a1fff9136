/*
 * Shows the generator's current type, frequency and volume from App. Each press of the play toggle
 * either copies the chosen values back into App and starts the signal service, or stops the
 * service. The service intent from App carries no extras, so the values are stored in App's fields
 * before startService is called. onResume sets the toggle from App.serviceActive, so the toggle
 * matches a tone that started or stopped while this screen was away.
 */
package com.obvaro.splspectrumanalyzer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.ToggleButton;

//test signal screen: type, frequency and volume, played by the signal service
public class SignalActivity extends Activity {
	
	App app;
	
	RadioGroup typeGroup;
	EditText frequencyText;
	SeekBar volumeBar;
	ToggleButton playToggle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_signal);
		
		app = (App)getApplication();
		
		typeGroup = findViewById(R.id.signalType);
		frequencyText = findViewById(R.id.editTextFrequency);
		volumeBar = findViewById(R.id.seekBarVolume);
		playToggle = findViewById(R.id.toggleButtonPlay);
		
		//show the current values
		if (app.signalType == 0) typeGroup.check(R.id.radioNoise);
		else if (app.signalType == 3) typeGroup.check(R.id.radioSquare);
		else typeGroup.check(R.id.radioSine);
		frequencyText.setText(String.valueOf(app.frequency));
		volumeBar.setProgress(app.volume);
		
		playToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playToggle.isChecked()) {
					//store the values for the service
					int type = typeGroup.getCheckedRadioButtonId();
					// Mapped back as on display: anything that is not noise or square becomes 2,
					// including no selection, for which getCheckedRadioButtonId gives -1.
					if (type == R.id.radioNoise) app.signalType = 0;
					else if (type == R.id.radioSquare) app.signalType = 3;
					else app.signalType = 2;
					try {
						// Blank text, non-numeric text, or a number too large for an int such as
						// "99999999999" throws, and the previous frequency stays. Any int,
						// including 0 or a negative one, is stored as typed.
						app.frequency = Integer.parseInt(frequencyText.getText().toString());
					} catch (NumberFormatException ex) {} //keep the previous frequency
					// Progress runs from 0 to the bar's maximum as set by the layout; the value is
					// stored unchanged.
					app.volume = volumeBar.getProgress();
					
					startService(app.serviceIntent);
				} else stopService(app.serviceIntent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		playToggle.setChecked(app.serviceActive); //show whether the tone plays
	}
}
