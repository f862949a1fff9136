/*
 * Plays a continuous test signal as a started Android service: onStartCommand reads settings from
 * App and starts one ToneThread, guarded by app.serviceActive. The thread takes the first rate in
 * sampleRates that yields an initialized static AudioTrack, fills one second of noise, sine or
 * square samples scaled by app.volume, and loops them without end. onDestroy and the thread lock
 * the same service monitor, so the track is either stored in the field and played, or released by
 * the thread after an interrupt.
 */
package com.obvaro.soundspectrumanalyzer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.IBinder;

import com.obvaro.splspectrumanalyzer.App;

public class SignalService extends Service {

    ToneThread toneThread;
    /**
     * Set only by ToneThread when playback starts; onDestroy stops and releases it.
     */
    AudioTrack audioTrack;
    /**
     * Read by createTrack, so it must be set before the thread starts.
     */
    int streamType;
    App app;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only through start commands.
        return null;
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();

        // Cleared first so a later start command can launch a fresh thread.
        app.serviceActive = false;
        if(toneThread!=null) {
            // Interrupt only sets a flag; run checks it under the same lock before playing.
            toneThread.interrupt();
            toneThread = null;
        }

        if(audioTrack!=null) {
            try {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            } catch (Exception e) {

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        app = (App)getApplication();
        // Bluetooth mic mode routes the tone to the voice call stream, otherwise to the music
        // stream.
        streamType = (app.bluetoothMic) ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;

        // Repeated start commands while a tone is active only refresh app and streamType.
        if(!app.serviceActive) {
            app.serviceActive = true;
            toneThread = new ToneThread();
            toneThread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private class ToneThread extends Thread {

        /**
         * Set for each tried rate to one second of frames, for example 44100 at 44100 Hz; run
         * sizes its buffers from the values left by the successful attempt.
         */
        int sampleCount, channelCount = 1;
        int sampleRates[] = {44100, 22050, 16000, 11025, 8000};//preferably from the highest reachable rate down to the lowest
        int sampleRate;
        int bufferSize;

        public AudioTrack createTrack() {

            AudioTrack track = null;

            for(int sr : sampleRates) {
                sampleCount = channelCount * sr;
                sampleRate = sr;
                for(int fmt : new short[]{AudioFormat.ENCODING_PCM_16BIT}) {
                    for(int cn : new short[]{AudioFormat.CHANNEL_OUT_MONO}) {
                        try {
                            // The minimum buffer size only probes whether the rate and format are
                            // supported; the track is sized to sampleCount * 2 bytes, two per
                            // 16-bit sample.
                            bufferSize = AudioTrack.getMinBufferSize(sr, cn, fmt);
                            if(bufferSize!=AudioTrack.ERROR_BAD_VALUE) {
                                if(bufferSize<=0) continue;

                                if(track!=null) {
                                    try {
                                        track.release();
                                        audioTrack.release();
                                    } catch (Exception e) {}
                                }

                                // Static track holding one second of samples
                                try {
                                    track = new AudioTrack(streamType, sr, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, sampleCount * 2, AudioTrack.MODE_STATIC);
                                } catch (Exception ex) {
                                    continue;
                                }

                                try {
                                    // The first initialized track is returned, so earlier rates
                                    // win; a null result makes run do nothing.
                                    if (track.getState() != AudioTrack.STATE_UNINITIALIZED) {
                                        return track;
                                    }
                                } catch(Exception ex) {

                                }
                            }
                        } catch(Exception e) {

                        }
                    }
                }
            }

            return null;
        }

        @Override
        public void run() {
            super.run();
            // Kept here until it plays, so that onDestroy releases only a playing track
            final AudioTrack audioTrack = createTrack();

            if(audioTrack!=null) {

                double[] sample = new double[sampleCount];
                byte[] generatedSound = new byte[2 * sampleCount];

                // These defaults loop the whole buffer, which noise keeps; tone types move them.
                int startLoop = 0;
                int endLoop = (sample.length - 1);

                // Noise lies in (-1, 1); a type other than 0, 2 or 3 leaves all samples zero,
                // giving silence.
                if (app.signalType == 0) {
                    for (int i = 0; i < sampleCount; i++) {
                        sample[i] = Math.random();
                        if (Math.random() < 0.5f) sample[i] *= -1;
                    }
                } else if (app.signalType == 2) {
                    double cf = app.frequency;
                    double min = Double.MAX_VALUE, min2 = min;

                    for (int i = 0; i < sampleCount; ++i) {
                        // At 1000 Hz and 44100 Hz one cycle spans 44.1 frames, so the sine is
                        // exactly zero at frame 0 and then every 441 frames.
                        sample[i] = Math.sin(2 * Math.PI * i * cf / sampleRate);

                        // Loop points are taken near zero crossings at the start and the end
                        if(i < sampleCount / 10.0 && i % 2 == 0) {
                            // Only even frames in the first tenth compete; strict less-than keeps
                            // the earliest of equal minima.
                            if (Math.abs(sample[i]) < min) {
                                min = Math.abs(sample[i]);
                                startLoop = i;
                            }
                        }

                        // Only odd frames past the 90% mark compete for the end point.
                        if(i > (sampleCount * 9.0 / 10.0) && i % 2 == 1) {
                            if (Math.abs(sample[i]) < min2) {
                                min2 = Math.abs(sample[i]);
                                endLoop = i;
                            }
                        }
                    }
                } else if (app.signalType == 3) {
                    double cf = app.frequency;
                    double min = Double.MAX_VALUE, min2 = min;

                    for (int i = 0; i < sampleCount; ++i) {
                        sample[i] = Math.sin(2 * Math.PI * i / (sampleRate / cf));
                        // Every square sample is ±1, so the searches keep their first candidates:
                        // frame 0 as start and, at 44100 Hz, frame 39691 as end.
                        if(sample[i] > 0) sample[i] = 1.0;
                        else sample[i] = -1;

                        if(i < sampleCount / 10.0 && i % 2 == 0) {
                            if (Math.abs(sample[i]) < min) {
                                min = Math.abs(sample[i]);
                                startLoop = i;
                            }
                        }

                        if(i > (sampleCount * 9.0 / 10.0) && i % 2 == 1) {
                            if (Math.abs(sample[i]) < min2) {
                                min2 = Math.abs(sample[i]);
                                endLoop = i;
                            }
                        }
                    }
                }

                int idx = 0;
                for (double dVal : sample) {
                    // Scales a sample in [-1, 1] to 16-bit PCM; for example 1.0 with app.volume = 50
                    // gives 32767 * 50 / 100 = 16383.5, and the short cast truncates it to 16383.
                    short val = (short) ((dVal * Short.MAX_VALUE) * app.volume / 100);

                    // Low byte first, as 16-bit PCM expects; for example -2 is 0xFFFE and becomes
                    // 0xFE then 0xFF.
                    generatedSound[idx++] = (byte) (val & 0x00ff);
                    generatedSound[idx++] = (byte) ((val & 0xff00) >>> 8);
                }

                audioTrack.write(generatedSound, 0, generatedSound.length);

                // Loop points are in frames; a count of -1 repeats the section until the track
                // stops.
                audioTrack.setLoopPoints(startLoop, endLoop, -1);

                // Start the looped playback, or release the track if onDestroy has already run
                synchronized (SignalService.this) {
                    if (isInterrupted()) audioTrack.release();
                    else {
                        SignalService.this.audioTrack = audioTrack;
                        audioTrack.play();
                    }
                }
            }

        }
    }
}
