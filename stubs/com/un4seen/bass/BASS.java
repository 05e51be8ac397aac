/*
 * Stand-in for the BASS audio library, which no registry here serves: a small working replacement
 * with only what Cocos2dxPlayer calls. Streams are real: the file or descriptor is read and its
 * format parsed with javax.sound.sampled. There is no sound device: nothing is heard, and a
 * stream's position moves only by seeking or restarting.
 */
package com.un4seen.bass;

import android.os.ParcelFileDescriptor;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class BASS {
    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_POSITION = 7;
    public static final int BASS_ERROR_INIT = 8;
    public static final int BASS_ERROR_NOPLAY = 24;
    public static final int BASS_ERROR_ILLTYPE = 19;
    public static final int BASS_ERROR_FILEFORM = 41;

    public static final int BASS_SAMPLE_LOOP = 4;
    public static final int BASS_SAMPLE_FLOAT = 256;
    public static final int BASS_ATTRIB_VOL = 2;
    public static final int BASS_POS_BYTE = 0;

    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;

    private static class Stream {
        AudioFormat format;
        long length;
        int flags;
        float volume = 1;
        int state = BASS_ACTIVE_STOPPED;
        long position;
    }

    private static final Map<Integer, Stream> streams = new HashMap<>();
    private static int nextHandle = 1;
    private static boolean initialized;
    private static int error = BASS_OK;

    /**
     * The arguments are ignored and every call succeeds, while BASS itself fails a second
     * BASS_Init with BASS_ERROR_ALREADY until BASS_Free.
     */
    public static boolean BASS_Init(int device, int freq, int flags) {
        initialized = true;
        error = BASS_OK;
        return true;
    }

    public static int BASS_ErrorGetCode() {
        return error;
    }

    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        try (FileInputStream in = new FileInputStream(file)) {
            return create(in, offset, length, flags);
        } catch (IOException e) {
            return fail(BASS_ERROR_FILEOPEN);
        }
    }

    /** The descriptor stays the caller's: it is read from offset, not closed. */
    public static int BASS_StreamCreateFile(ParcelFileDescriptor pfd, long offset, long length, int flags) {
        try {
            return create(new FileInputStream(pfd.getFileDescriptor()), offset, length, flags);
        } catch (IOException e) {
            return fail(BASS_ERROR_FILEOPEN);
        }
    }

    /** Reads length bytes from offset (0: to the end) and opens them as a stream. */
    private static int create(FileInputStream in, long offset, long length, int flags)
            throws IOException {
        if (!initialized) {
            return fail(BASS_ERROR_INIT);
        }
        in.getChannel().position(offset);
        byte[] data = in.readNBytes(length > 0 ? (int) length : Integer.MAX_VALUE);
        Stream stream = new Stream();
        // Only formats that javax.sound.sampled reads, such as WAV, open here. An MP3 or OGG file
        // gives BASS_ERROR_FILEFORM in this stub, while BASS decodes both itself.
        try (AudioInputStream audio = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data))) {
            stream.format = audio.getFormat();
            stream.length = audio.getFrameLength() * stream.format.getFrameSize();
        } catch (UnsupportedAudioFileException e) {
            return fail(BASS_ERROR_FILEFORM);
        }
        stream.flags = flags;
        streams.put(nextHandle, stream);
        error = BASS_OK;
        return nextHandle++;
    }

    private static int fail(int code) {
        error = code;
        return 0;
    }

    private static Stream stream(int handle) {
        Stream stream = streams.get(handle);
        error = stream == null ? BASS_ERROR_HANDLE : BASS_OK;
        return stream;
    }

    public static boolean BASS_StreamFree(int handle) {
        return stream(handle) != null && streams.remove(handle) != null;
    }

    public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Stream stream = stream(handle);
        if (stream == null) {
            return false;
        }
        // Any attribute but volume fails here, while BASS also sets others such as pan and
        // frequency.
        if (attrib != BASS_ATTRIB_VOL) {
            fail(BASS_ERROR_ILLTYPE);
            return false;
        }
        stream.volume = value;
        return true;
    }

    /** Changes only the flags in mask; gives the new flags, or -1. */
    public static int BASS_ChannelFlags(int handle, int flags, int mask) {
        Stream stream = stream(handle);
        if (stream == null) {
            return -1;
        }
        stream.flags = (stream.flags & ~mask) | (flags & mask);
        return stream.flags;
    }

    public static int BASS_ChannelIsActive(int handle) {
        Stream stream = stream(handle);
        return stream == null ? BASS_ACTIVE_STOPPED : stream.state;
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Stream stream = stream(handle);
        if (stream == null) {
            return false;
        }
        if (restart) {
            stream.position = 0;
        }
        stream.state = BASS_ACTIVE_PLAYING;
        return true;
    }

    public static boolean BASS_ChannelPause(int handle) {
        Stream stream = stream(handle);
        if (stream == null) {
            return false;
        }
        if (stream.state != BASS_ACTIVE_PLAYING) {
            fail(BASS_ERROR_NOPLAY);
            return false;
        }
        stream.state = BASS_ACTIVE_PAUSED;
        return true;
    }

    public static boolean BASS_ChannelStop(int handle) {
        Stream stream = stream(handle);
        if (stream == null) {
            return false;
        }
        stream.state = BASS_ACTIVE_STOPPED;
        return true;
    }

    /** Whole frames in the stream's own format, or -1. */
    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        Stream stream = stream(handle);
        if (stream == null) {
            return -1;
        }
        return (long) (pos * stream.format.getFrameRate()) * stream.format.getFrameSize();
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        Stream stream = stream(handle);
        if (stream == null) {
            return -1;
        }
        return pos / (double) stream.format.getFrameSize() / stream.format.getFrameRate();
    }

    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Stream stream = stream(handle);
        if (stream == null) {
            return false;
        }
        if (mode != BASS_POS_BYTE || pos < 0 || pos > stream.length) {
            fail(BASS_ERROR_POSITION);
            return false;
        }
        stream.position = pos;
        return true;
    }

    public static long BASS_ChannelGetPosition(int handle, int mode) {
        Stream stream = stream(handle);
        if (stream == null) {
            return -1;
        }
        if (mode != BASS_POS_BYTE) {
            fail(BASS_ERROR_POSITION);
            return -1;
        }
        return stream.position;
    }
}
