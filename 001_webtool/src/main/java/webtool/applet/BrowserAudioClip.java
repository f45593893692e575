/*
 * Plays an applet's sound from a URL on a background thread through the javax.sound.sampled API.
 * The public play and loop methods fetch the whole resource into a byte array once through load.
 * The synchronized play(boolean) then starts a thread that runs startPlaying, which decodes the
 * cached bytes, opens an output line and writes chunks until the data ends or the volatile stop
 * flag is set. The volatile playing flag, shared by callers and the playback thread, keeps one
 * clip from playing twice at once. Nothing plays while ContextLoader.hearApplets is false.
 */
package webtool.applet;

import com.ellelia.net.URLConnectionHandle;
import com.ellelia.util.AppLogger;

import java.applet.AudioClip;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import webtool.path.ContextLoader;
import webtool.site.SiteUtil;

public class BrowserAudioClip implements AudioClip {

    private static final String CANNOT_PLAY_SOUND_PREFIX = "Cannot play sound: ";
    
    private ContextLoader loader;
    private URL url;
    private byte[] data;
    /**
     * Set before the thread starts and cleared in the thread's finally blocks; play and loop
     * return early while it is true.
     */
    private volatile boolean playing = false;
    /**
     * Checked once per chunk read, so setting it ends playback at the next chunk and also ends
     * looping.
     */
    private volatile boolean stop = false;

    public BrowserAudioClip(ContextLoader loader, URL url) {
        this.loader = loader;
        this.url = url;
        this.data = null;
    }

    public void loop() {
        if (playing || !ContextLoader.hearApplets) {
            return;
        }
        if (load()) {
            play(true);
        }
    }

    public void play() {
        if (playing || !ContextLoader.hearApplets) {
            return;
        }
        if (load()) {
            play(false);
        }
    }
    
    public void stop() {
        stop = true;
    }
    
    /**
     * Checks playing again under the lock, so two callers that both passed the unsynchronized
     * check start only one thread.
     */
    private synchronized void play(final boolean loop) {
        if (playing) {
            return;
        }
        playing = true;
        Thread th = new Thread() {
            
            public void run() {
                try {
                    startPlaying(loop);
                } catch (UnsupportedAudioFileException e) {
                    AppLogger.logException(e);
                } catch (IOException e) {
                    AppLogger.logException(e);
                } finally {
                    playing = false;
                }
            }
        };
        th.start();
    }

    private void startPlaying(boolean loop)
            throws UnsupportedAudioFileException, IOException
    {
    	AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(this.data));        
        AudioFormat fmt = in.getFormat();
        SourceDataLine line = getSourceDataLine(fmt);
        if (line == null) {
            AudioFormat sourceFormat = fmt;
            // When no line accepts the decoded format, the stream is converted to signed 16-bit
            // little-endian PCM with the same rate and channels; the frame size is two bytes per
            // channel, so stereo gives 2 * 2 = 4 bytes.
            AudioFormat targetFormat =
                new AudioFormat(
                        AudioFormat.Encoding.PCM_SIGNED,
                        sourceFormat.getSampleRate(),
                        16, // sample size in bits
                        sourceFormat.getChannels(), // channels
                        sourceFormat.getChannels() * 2, // frame size in bytes
                        sourceFormat.getSampleRate(), // frame rate
                        false); // little endian
            in = AudioSystem.getAudioInputStream(targetFormat, in);
            fmt = in.getFormat();
            line = getSourceDataLine(fmt);
        }
        if (line == null) {
            AppLogger.firewall(CANNOT_PLAY_SOUND_PREFIX + this.url);
            return;
        }
        playing = true;
        // Clears any stop() call made before playback reached this point, so an earlier stop does
        // not cancel this play.
        stop = false;
        byte[] b = null;
        try {
            do {
	            line.start();
	        	b = new byte[128000];
	        	int n;
	        	while ((n = in.read(b, 0, b.length)) != -1) {
	        		if (!stop) {
	        			line.write(b, 0, n);
	        		} else {
	        			line.flush();
	        			break;
	        		}
	        	}
	        	if (!stop && loop) {
	        		// Each loop pass decodes the cached bytes again and converts the fresh stream
	        		// to the format the line was opened with when the two differ.
	        		AudioInputStream src = AudioSystem.getAudioInputStream(new ByteArrayInputStream(this.data));
	        		in = src.getFormat().matches(fmt) ? src : AudioSystem.getAudioInputStream(fmt, src);
	        	} else {
	        		break;
	        	}
            } while (true);
        } catch (Throwable t) {
        	AppLogger.logException(t);
        } finally {
        	playing = false;
        	try { 
	        	line.drain();
	        	line.close();
        	} catch (Throwable th) {
        		AppLogger.logException(th);
        	}
        }
    }

    /**
     * Returns null instead of throwing when the line cannot be obtained or opened; startPlaying
     * takes a null to mean it should try a converted format.
     */
    private static SourceDataLine getSourceDataLine(AudioFormat audioFormat) {
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat, AudioSystem.NOT_SPECIFIED);
        try {
            SourceDataLine line = (SourceDataLine)AudioSystem.getLine(info);
            line.open(audioFormat, AudioSystem.NOT_SPECIFIED);
            return line;
        } catch (Exception ex) {
            return null;
        }
    }

    private boolean load() {
        if (this.data != null) {
            return true;
        }
        if (loader == null) {
            return false;
        }
        try {
            URLConnectionHandle handle = SiteUtil.openConnection(loader, loader, url);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream in = handle.getInputStream();
            try {
                byte[] data = new byte[1024];
                int len;
                while ((len = in.read(data)) != -1) {
                    baos.write(data,0, len);
                }
            } finally {
                in.close();
            }
            this.data = baos.toByteArray();
            return true;
        }
        catch (InterruptedException e) {
            AppLogger.logException(e);
        }
        catch (IOException e) {
            AppLogger.logException(e);
        } finally {
            // The loader is dropped after the first attempt whether it succeeds or fails, so a
            // failed fetch is never retried and later calls return false.
            loader = null;
        }
        return false;
    }
}
