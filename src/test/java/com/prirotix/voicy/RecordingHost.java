package com.prirotix.voicy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.Surface;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device's media hardware as the recording tests' host stands in for it: what Robolectric leaves empty (camera
 * picture, encoder input surface, media files) is done with the machine's ffmpeg/ffprobe on real files. The extractor
 * hands out a file's real AAC packets, the muxer writes a real MP4 of the audio it is given under the camera's picture
 * (which on this host is ffmpeg's test pattern), the metadata retriever reads real files, and the GL thread that the
 * device's display runs for a GLSurfaceView is played by {@link #showSurface}. Used with {@code @Config(shadows = ...)}.
 */
public final class RecordingHost {

    private RecordingHost() {
    }

    /** Runs ffmpeg (or ffprobe) and answers its standard output. */
    static byte[] run(String... command) {
        try {
            // Standard error is discarded, so ffmpeg's messages can never fill that pipe and stall
            // the process.
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // Standard output is read to its end before waiting, or a large output would fill the
            // pipe and the process would never exit.
            byte[] out = process.getInputStream().readAllBytes();
            // Any non-zero exit throws with the whole command line, and no partial output is
            // returned.
            if (process.waitFor() != 0) {
                throw new IllegalStateException("failed: " + String.join(" ", command));
            }
            return out;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes a real media file with ffmpeg: {@code args} are its inputs and options, {@code file} the output. */
    static File ffmpeg(File file, String... args) {
        // -y overwrites an existing output, and -v error keeps only errors.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        command.addAll(Arrays.asList(args));
        // The output path goes last, after every input and option in args.
        command.add(file.getAbsolutePath());
        // Creates the output's directory so ffmpeg can write the file there.
        file.getParentFile().mkdirs();
        run(command.toArray(new String[0]));
        return file;
    }

    /** Calls the stand-in server as a client other than the app would; answers the body of a 2xx answer. */
    static String send(String method, String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        // HttpURLConnection throws IOException here on an error status, so only a 2xx body is
        // returned, decoded with the platform charset.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes());
        }
    }

    static String probe(String path, String entries) {
        // csv=p=0 prints bare values, comma separated, one line per section; "stream=width,height"
        // on a one-video file gives e.g. "720,1280". trim drops the final newline.
        return new String(run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", path)).trim();
    }

    /** What the display does when a GLSurfaceView's surface appears: its renderer is created and sized on the GL thread. */
    static void showSurface(GLSurfaceView view) {
        // The renderer is read from the view's private field. The GL arguments are null, so the
        // renderer must not use them. 720x1280 is the size the duet test expects back.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
    }

    /** Every sound or video the media player opens plays for {@code ms}; calls in a wrong state report an error, as on a device. */
    static void playersLast(final int ms) {
        // MediaInfo(ms, 0) gives a duration of ms and no preparation delay, whatever the source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
        // EMULATE answers calls made in a wrong state as the platform does, instead of ignoring
        // them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    /** Lets the main looper's clock run with the real one (as playback and recording do) until the condition holds. */
    static void runUntil(BooleanSupplier condition) {
        // The wait fails after 60 s of real time.
        long end = System.currentTimeMillis() + 60000;
        // The condition is checked first, so one that already holds returns without moving either
        // clock.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round moves the looper 50 ms and sleeps 50 ms, so looper time keeps pace with
            // the real clock that background threads use.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the device's player does with a VideoView's video: prepares it, and later tells it reached its end. */
    static void prepare(VideoView view) {
        // The listener gets null for its MediaPlayer, so it must not use it.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
    }

    static void playToEnd(VideoView view, long ms) {
        // Waits ms of real time while the main looper keeps running, then reports completion with
        // a null player.
        long end = System.currentTimeMillis() + ms;
        runUntil(() -> System.currentTimeMillis() >= end);
        shadowOf(view).getOnCompletionListener().onCompletion(null);
    }

    /** An encoder whose input is a Surface, as on a device. */
    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            // The encoder gets a non-null Surface over a fresh texture.
            return new Surface(new SurfaceTexture(false));
        }
    }

    /** The audio track of a real file: its AAC packets with their times. */
    @Implements(MediaExtractor.class)
    public static class Extractor {
        /**
         * format stays null when the file has no audio stream, and getTrackCount then answers 0.
         */
        private MediaFormat format;
        private byte[] data;
        private long[] times;
        /**
         * offsets has one more entry than times: packet i is data[offsets[i], offsets[i+1]).
         */
        private int[] offsets;
        /**
         * Index of the current packet; times.length means past the end.
         */
        private int sample;

        @Implementation
        protected void setDataSource(String path) {
            // Sample rate and channel count of the first audio stream, e.g. "44100,1".
            String[] stream = new String(run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                    "stream=sample_rate,channels", "-of", "csv=p=0", path)).trim().split(",");
            // With no audio stream the output is empty and the extractor keeps no track.
            if (stream.length < 2) {
                return;
            }
            format = MediaFormat.createAudioFormat("audio/mp4a-latm", Integer.parseInt(stream[0]), Integer.parseInt(stream[1]));
            // Seconds to microseconds: 1.0235 s becomes 1023500.
            format.setLong(MediaFormat.KEY_DURATION, (long) (Double.parseDouble(probe(path, "format=duration")) * 1e6));
            // One "pts_time,size" line per packet, e.g. "0.023220,371"; ffprobe prints the time
            // before the size.
            String[] packets = new String(run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                    "packet=pts_time,size", "-of", "csv=p=0", path)).trim().split("\\s+");
            times = new long[packets.length];
            offsets = new int[packets.length + 1];
            for (int i = 0; i < packets.length; i++) {
                String[] packet = packets[i].split(",");
                times[i] = (long) (Double.parseDouble(packet[0]) * 1e6);
                // Running sum of sizes: sizes 6 and 371 give offsets 0, 6 and 377.
                offsets[i + 1] = offsets[i] + Integer.parseInt(packet[1]);
            }
            // Copying the stream in the raw data format writes the packets back to back, so the
            // ffprobe sizes cut it up.
            data = run("ffmpeg", "-v", "error", "-i", path, "-map", "0:a:0", "-c", "copy", "-f", "data", "-");
        }

        @Implementation
        protected int getTrackCount() {
            return format == null ? 0 : 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            // The index is not checked; there is at most one track.
            return format;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Any seek rewinds to the first packet, whatever the time or mode.
            sample = 0;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // -1 after the last packet, as MediaExtractor answers at the end of the stream.
            if (sample >= times.length) {
                return -1;
            }
            int size = offsets[sample + 1] - offsets[sample];
            // The packet is copied at offset, leaving the buffer's position after it; the buffer
            // needs size bytes free there.
            buffer.position(offset);
            buffer.put(data, offsets[sample], size);
            return size;
        }

        @Implementation
        protected long getSampleTime() {
            return sample < times.length ? times[sample] : -1;
        }

        @Implementation
        protected boolean advance() {
            // False once the last packet is passed; readSampleData and getSampleTime then answer
            // -1.
            return ++sample < times.length;
        }
    }

    /** Writes a real MP4: the AAC samples of its audio track under the camera picture, as long as the samples last. */
    @Implements(MediaMuxer.class)
    public static class Muxer {
        /**
         * The ADTS sampling-frequency index is the position in this list: 48000 is 3 and 44100 is
         * 4.
         */
        private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        private final List<MediaFormat> tracks = new ArrayList<>();
        /**
         * All audio is held in memory as ADTS frames until stop.
         */
        private final ByteArrayOutputStream adts = new ByteArrayOutputStream();
        private String path;
        /**
         * Latest presentation time over all tracks, video included; it sets the output's length.
         */
        private long lastUs;

        @Implementation
        protected void __constructor__(String path, int format) {
            this.path = path;
        }

        @Implementation
        protected int addTrack(MediaFormat format) {
            tracks.add(format);
            return tracks.size() - 1;
        }

        @Implementation
        protected void start() {
        }

        /**
         * Synchronized with stop, so the file is never written while a sample is half added.
         */
        @Implementation
        protected synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
            // Taken before the MIME check, so video samples also stretch the length even though
            // their bytes are dropped.
            lastUs = Math.max(lastUs, info.presentationTimeUs);
            MediaFormat format = tracks.get(track);
            if (!format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                return;
            }
            // ADTS frame length counts the 7-byte header, so a 371-byte packet gives 378. The
            // 13-bit field holds at most 8191.
            int length = info.size + 7;
            int rate = 0;
            // A rate missing from RATES runs off its end and throws
            // ArrayIndexOutOfBoundsException.
            while (RATES[rate] != format.getInteger(MediaFormat.KEY_SAMPLE_RATE)) {
                rate++;
            }
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Sync word 0xFFF, MPEG-4, with no CRC, hence the 7-byte header.
            adts.write(0xFF);
            adts.write(0xF1);
            // Profile 1 (AAC LC), the rate index, and the top bit of the 3-bit channel count.
            adts.write((1 << 6) | (rate << 2) | (channels >> 2));
            // The low two channel bits, then the top 2 bits of the 13-bit length.
            adts.write(((channels & 3) << 6) | (length >> 11));
            adts.write((length >> 3) & 0xFF);
            // The last 3 length bits, then buffer fullness all ones across this byte and the next;
            // 0xFC also says one raw block per frame.
            adts.write(((length & 7) << 5) | 0x1F);
            adts.write(0xFC);
            byte[] bytes = new byte[info.size];
            // Moves the encoder buffer's position and reads info.size bytes from info.offset.
            data.position(info.offset);
            data.get(bytes);
            adts.write(bytes, 0, bytes.length);
        }

        @Implementation
        protected synchronized void stop() throws IOException {
            File audio = File.createTempFile("muxed", ".aac");
            Files.write(audio.toPath(), adts.toByteArray());
            // Audio is copied unchanged under the test pattern encoded as H.264 in yuv420p. -t
            // cuts to lastUs with a floor of 0.1 s, so lastUs 1000000 gives "-t 1.0".
            ffmpeg(new File(path), "-f", "lavfi", "-i", "testsrc=size=180x320:rate=30", "-i", audio.getAbsolutePath(),
                    "-t", String.valueOf(Math.max(lastUs, 100000) / 1e6), "-c:a", "copy", "-c:v", "libx264", "-preset", "ultrafast",
                    "-pix_fmt", "yuv420p");
            audio.delete();
        }
    }

    /** Reads a real file's duration, size and frames. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever {
        private String path;

        @Implementation
        protected void setDataSource(String path) {
            // A path that is no file throws IllegalArgumentException, as MediaMetadataRetriever
            // does for a bad source.
            if (!new File(path).isFile()) {
                throw new IllegalArgumentException("no file " + path);
            }
            this.path = path;
        }

        @Implementation
        protected void setDataSource(Context context, Uri uri) {
            // Only the Uri's path is used, so only Uris that name a local file work.
            setDataSource(uri.getPath());
        }

        @Implementation
        protected String extractMetadata(int key) {
            if (key == MediaMetadataRetriever.METADATA_KEY_DURATION) {
                // Seconds to whole milliseconds: 1.0235 s gives "1024".
                return String.valueOf(Math.round(Double.parseDouble(probe(path, "format=duration")) * 1000));
            }
            if (key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH || key == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) {
                // Tokens from every stream's line are pooled and the first two taken, so the first
                // stream with a size must be the video.
                String[] size = probe(path, "stream=width,height").split("[,\\s]+");
                return key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? size[0] : size[1];
            }
            // Other keys answer null, as for metadata the file lacks.
            return null;
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
            // BitmapParams are ignored.
            return getFrameAtTime(timeUs, option);
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            // option is ignored. -ss before -i seeks in the input, and one frame is piped out as
            // PNG.
            byte[] png = run("ffmpeg", "-v", "error", "-ss", String.valueOf(timeUs / 1e6), "-i", path, "-frames:v", "1",
                    "-f", "image2pipe", "-vcodec", "png", "-");
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        }

        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height, MediaMetadataRetriever.BitmapParams params) {
            // Stretched to exactly width by height; the aspect ratio is not kept.
            return Bitmap.createScaledBitmap(getFrameAtTime(timeUs, option), width, height, true);
        }
    }
}
