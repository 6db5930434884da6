/* Stand-in for the WaterMarkTerminal GL video renderer, which is not rebuilt here: the base of the filters Mp4Composer applies to each frame. */
package com.prirotix.WaterMarkTerminal.Filters;

public class GlFilter {

    private final String vertexShaderSource;
    private final String fragmentShaderSource;

    public GlFilter() {
        this(null, null);
    }

    public GlFilter(String vertexShaderSource, String fragmentShaderSource) {
        this.vertexShaderSource = vertexShaderSource;
        this.fragmentShaderSource = fragmentShaderSource;
    }
}
