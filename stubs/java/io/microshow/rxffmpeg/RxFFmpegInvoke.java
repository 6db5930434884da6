/*
 * Stand-in for RxFFmpeg (com.github.microshow:RxFFmpeg, which no registry serves). It runs the same ffmpeg command
 * with the machine's `ffmpeg` program in a background thread and reports progress, finish or error to the subscriber
 * on the main thread, as the library does.
 */
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");
    private boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public Command runCommandRxJava(String[] command) {
        return new Command(command);
    }

    public class Command {
        private final String[] command;

        Command(String[] command) {
            this.command = command;
        }

        public void subscribe(final RxFFmpegSubscriber subscriber) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> args = new ArrayList<>(Arrays.asList(command));
                    if (!args.isEmpty() && args.get(0).equals("ffmpeg")) {
                        args.remove(0);
                    }
                    args.add(0, "ffmpeg");
                    // This stub adds -y to every command, so an existing output file is
                    // overwritten without a prompt; the library runs the command exactly as given.
                    args.add(1, "-y");
                    try {
                        Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        double total = 0;
                        StringBuilder last = new StringBuilder();
                        for (String line; (line = reader.readLine()) != null; ) {
                            if (debug) {
                                System.out.println("RxFFmpeg: " + line);
                            }
                            last.setLength(0);
                            last.append(line);
                            Matcher d = DURATION.matcher(line);
                            if (total == 0 && d.find()) {
                                total = seconds(d);
                            }
                            Matcher t = TIME.matcher(line);
                            if (total > 0 && t.find()) {
                                final int progress = (int) Math.min(100, seconds(t) * 100 / total);
                                main.post(new Runnable() {
                                    public void run() {
                                        subscriber.onProgress(progress);
                                    }
                                });
                            }
                        }
                        final int code = process.waitFor();
                        final String message = last.toString();
                        main.post(new Runnable() {
                            public void run() {
                                if (code == 0) {
                                    subscriber.onFinish();
                                } else {
                                    subscriber.onError(message);
                                }
                            }
                        });
                    } catch (final Exception e) {
                        main.post(new Runnable() {
                            public void run() {
                                subscriber.onError(String.valueOf(e.getMessage()));
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }
}
