/*
 * Robolectric tests of the Cocos2dxPlayer singleton on generated WAV data. They cover playing,
 * seeking, pausing, resuming, restarting and stopping a file, a WAV played from an offset in a
 * larger file through a descriptor, and a failed load. All three tests share the one player.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.ParcelFileDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Cocos2dxPlayer player = Cocos2dxPlayer.getInstance();

    /** Two seconds of 16-bit mono silence at 8000 Hz, as a WAV file. */
    private static byte[] wav() throws Exception {
        // The format is 8000 Hz, 16-bit, mono, signed and little-endian, so each frame is 2 bytes
        // and the 32000 zero bytes below are 16000 frames, two seconds.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[32000]), format, 16000),
                AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    @Test
    public void playsSeeksPausesAndStops() throws Exception {
        File file = folder.newFile("music.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav());
        }
        assertTrue(player.load(file.getPath()));
        player.play();
        assertTrue(player.isPlaying());
        // Here 1.5 s is 12000 frames or 24000 bytes, inside the 32000 bytes of audio, so the seek
        // is in range and reads back as 1.5.
        player.seekTo(1.5f);
        assertEquals(1.5f, player.GetCurrentTime(), 0.001f);
        player.pause();
        assertFalse(player.isPlaying());
        player.resume();
        assertTrue(player.isPlaying());
        assertEquals(1.5f, player.GetCurrentTime(), 0.001f);
        player.play();
        // Playing again restarts from zero, unlike resume, which kept the 1.5 above.
        assertEquals(0f, player.GetCurrentTime(), 0.001f);
        player.stop();
        assertFalse(player.isPlaying());
        // After stop, a new play is expected to start nothing.
        player.play();
        assertFalse(player.isPlaying());
    }

    @Test
    public void playsFromDescriptorAtOffset() throws Exception {
        File file = folder.newFile("assets.bin");
        byte[] wav = wav();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 100 leading and 50 trailing bytes check that only wav.length bytes from offset
            // 100 are taken as audio.
            out.write(new byte[100]);
            out.write(wav);
            out.write(new byte[50]);
        }
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
            assertTrue(player.setDataSource(pfd, 100, wav.length));
        }
        // The descriptor is already closed here, so play works only if setDataSource read what it
        // needs up front.
        player.play();
        assertTrue(player.isPlaying());
        player.release();
    }

    @Test
    public void missingFileLeavesNothingToPlay() {
        // Because the player is shared, this also expects a failed load to leave no earlier stream
        // playable.
        assertFalse(player.load(new File(folder.getRoot(), "missing.mp3").getPath()));
        player.play();
        assertFalse(player.isPlaying());
    }
}
