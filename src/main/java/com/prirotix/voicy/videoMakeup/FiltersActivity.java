/*
 * Shows a list of GLSL shader filters and, when one is tapped, renders the video from the PATH
 * extra through it into a cache file, whose path is handed back as the activity result. The filter
 * list is held in ShaderModelSingleton, and onCreate adds the three built-in shaders only when
 * that list is empty. Row taps are wired as rows attach: the tapped view is mapped back to its
 * adapter position. applyFilter then shows a modal progress dialog and drives Mp4Composer, whose
 * callbacks update or close the dialog on the UI thread.
 */
package com.prirotix.voicy.videoMakeup;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirotix.R;
import com.prirotix.WaterMarkTerminal.Filters.GlFilter;
import com.prirotix.WaterMarkTerminal.composer.Mp4Composer;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.videoMakeup.utils.FiltersListViewAdapter;
import com.prirotix.voicy.videoMakeup.utils.FragVertex_ShaderModel;
import com.prirotix.voicy.videoMakeup.utils.ShaderModelSingleton;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the shader filters; the chosen one is rendered into a "filtered_" copy of the video in PATH,
 * whose path goes back to ViewAndShareActivity as EFFECTED_PATH.
 */
public class FiltersActivity extends AppCompatActivity {

    /**
     * Shared by all three built-in filters: it passes each vertex position through unchanged and
     * hands the xy of its texture coordinate to the fragment shader as vTextureCoord, where the
     * fragment shaders below sample sTexture.
     */
    private static final String DEFAULT_VERTEX_SHADER =
            "attribute highp vec4 aPosition;\n" +
            "attribute highp vec4 aTextureCoord;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "gl_Position = aPosition;\n" +
            "vTextureCoord = aTextureCoord.xy;\n" +
            "}\n";

    /**
     * Replaces each pixel's RGB with one luminance value, a weighted sum of its channels, and
     * keeps alpha; pure red (1, 0, 0) becomes 0.2125 in every channel.
     */
    private static final String GRAYSCALE_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform lowp sampler2D sTexture;\n" +
            "void main() {\n" +
            "lowp vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "float luminance = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
            "gl_FragColor = vec4(vec3(luminance), color.a);\n" +
            "}\n";

    /**
     * Each output channel is its own weighted sum of the input RGB, clamped to 0..1; white (1, 1,
     * 1) gives 1.351 clamped to 1.0 for red, 1.203 clamped to 1.0 for green and 0.937 for blue.
     */
    private static final String SEPIA_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform lowp sampler2D sTexture;\n" +
            "void main() {\n" +
            "lowp vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "gl_FragColor = vec4(clamp(dot(color.rgb, vec3(0.393, 0.769, 0.189)), 0.0, 1.0),\n" +
            "clamp(dot(color.rgb, vec3(0.349, 0.686, 0.168)), 0.0, 1.0),\n" +
            "clamp(dot(color.rgb, vec3(0.272, 0.534, 0.131)), 0.0, 1.0), color.a);\n" +
            "}\n";

    /**
     * Subtracts each color channel from 1.0 and keeps alpha, so (0.2, 0.5, 1.0) becomes (0.8, 0.5,
     * 0.0).
     */
    private static final String INVERT_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform lowp sampler2D sTexture;\n" +
            "void main() {\n" +
            "lowp vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "gl_FragColor = vec4(1.0 - color.rgb, color.a);\n" +
            "}\n";

    /**
     * Source video path from the PATH extra; it is the composer's input and also supplies the
     * output file name.
     */
    String inputPath;
    RecyclerView recyclerView;
    /**
     * Both the adapter's data and the list that click positions index into, so row n in the view
     * is element n here.
     */
    ArrayList<FragVertex_ShaderModel> shaderModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        inputPath = getIntent().getStringExtra("PATH");

        shaderModels = ShaderModelSingleton.getInstance().getArray();
        // Filling only an empty list keeps the built-ins from being added again on a later visit
        // while the singleton's list still holds entries.
        if (shaderModels.isEmpty()) {
            addShader("Grayscale", GRAYSCALE_SHADER);
            addShader("Sepia", SEPIA_SHADER);
            addShader("Invert", INVERT_SHADER);
        }

        recyclerView = (RecyclerView) findViewById(R.id.filters_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new FiltersListViewAdapter(shaderModels));

        // The adapter leaves its item clicks empty: a tap on an item applies its filter
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull final View view) {
                // One listener serves both the whole row and its filterButton, so either tap
                // applies the same filter.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time, not captured at attach time,
                        // because a recycled row view shows different items over its life;
                        // NO_POSITION means the view has no current adapter position, and the tap
                        // is ignored.
                        int position = recyclerView.getChildAdapterPosition(view);
                        if (position != RecyclerView.NO_POSITION) {
                            applyFilter(shaderModels.get(position));
                        }
                    }
                };
                // Set again on every attach; setOnClickListener replaces the previous listener, so
                // a recycled row never holds two.
                view.setOnClickListener(listener);
                view.findViewById(R.id.filterButton).setOnClickListener(listener);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    /**
     * Pairs the given fragment shader with DEFAULT_VERTEX_SHADER and appends the model to the
     * singleton list. Its number is the list size before the add, so the three built-ins added to
     * an empty list get 0, 1 and 2.
     */
    private void addShader(String name, String fragmentShader) {
        FragVertex_ShaderModel shaderModel = new FragVertex_ShaderModel();
        shaderModel.setFragShaderNum(ShaderModelSingleton.getInstance().getArray().size());
        shaderModel.setFragShaderName(name);
        shaderModel.setFragShaderCodeString(fragmentShader);
        shaderModel.setVertexShaderName("Default");
        shaderModel.setVertexShaderCodeString(DEFAULT_VERTEX_SHADER);
        ShaderModelSingleton.getInstance().addToArray(shaderModel);
    }

    /**
     * Renders the whole video through the model's shader pair. The dialog cannot be closed by back
     * or by an outside touch, so it stays up until a composer callback dismisses it.
     */
    private void applyFilter(FragVertex_ShaderModel shaderModel) {
        final View progressView = LayoutInflater.from(this).inflate(R.layout.download_progress_layout, null);
        TextView tv_desc = (TextView) progressView.findViewById(R.id.tv_desc);
        tv_desc.setText("Applying " + shaderModel.getFragShaderName() + "...");
        final AlertDialog progressDialog = new AlertDialog.Builder(this).create();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setView(progressView);
        progressDialog.show();

        // Output goes to the cache path with a filtered_ prefix, so /x/clip.mp4 becomes
        // filtered_clip.mp4 in the cache folder; every run on the same input targets the same
        // file.
        final String effectedPath = new File(Utils.getCachePath(this), "filtered_" + new File(inputPath).getName()).getAbsolutePath();

        new Mp4Composer(inputPath, effectedPath)
                .filter(new GlFilter(shaderModel.getVertexShaderCodeString(), shaderModel.getFragShaderCodeString()))
                .listener(new Mp4Composer.Listener() {
                    @Override
                    public void onProgress(final double progress) {
                        // Composer callbacks may arrive off the main thread, so the views are
                        // updated through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // progress is a 0..1 fraction; 0.457 becomes 45 by truncation, and
                                // that value feeds both the text and the bar.
                                int percentage = (int) (progress * 100);
                                TextView tv_percentage = (TextView) progressView.findViewById(R.id.tv_percentage);
                                tv_percentage.setText(percentage + "%");
                                ProgressBar timer_progress = (ProgressBar) progressView.findViewById(R.id.timer_progress);
                                timer_progress.setProgress(percentage);
                            }
                        });
                    }

                    @Override
                    public void onCompleted() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // setResult must come before finish() for the caller to receive
                                // the output path.
                                Intent result = new Intent();
                                result.putExtra("EFFECTED_PATH", effectedPath);
                                setResult(RESULT_OK, result);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onCanceled() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On cancel only the dialog closes; the activity stays open and no
                                // result is set.
                                progressDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the user stays on the list with a toast and can pick
                                // a filter again.
                                progressDialog.dismiss();
                                Toast.makeText(FiltersActivity.this, "Applying the filter failed", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .start();
    }
}
