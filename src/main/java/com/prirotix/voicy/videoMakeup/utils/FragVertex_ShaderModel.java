/*
 * Plain data holder for one filter: names, source strings and numbers for a fragment and a vertex
 * shader, plus a border colour. Setters store values without any checks, and there is no
 * constructor, so every String starts as null and every int as 0. FiltersListViewAdapter reads
 * only the fragment shader name, for the row label.
 */
package com.prirotix.voicy.videoMakeup.utils;

public class FragVertex_ShaderModel {
    private String fragShaderName;
    /**
     * Shader source is kept as text. Nothing in this class compiles or validates it.
     */
    private String fragShaderCodeString;
    private String vertexShaderName;
    private String vertexShaderCodeString;
    /**
     * An unset number reads as 0, which cannot be told apart from an explicit 0.
     */
    private int fragShaderNum;
    private int vertexShaderNum;
    /**
     * The colour is stored as an unparsed string, and no format is enforced here.
     */
    private String filterBorderColor;

    public String getFilterBorderColor() {
        return filterBorderColor;
    }

    public void setFilterBorderColor(String filterBorderColor) {
        this.filterBorderColor = filterBorderColor;
    }

    public String getFragShaderName() {
        return fragShaderName;
    }

    public void setFragShaderName(String fragShaderName) {
        this.fragShaderName = fragShaderName;
    }

    public String getFragShaderCodeString() {
        return fragShaderCodeString;
    }

    public void setFragShaderCodeString(String fragShaderCodeString) {
        this.fragShaderCodeString = fragShaderCodeString;
    }

    public int getFragShaderNum() {
        return fragShaderNum;
    }

    public void setFragShaderNum(int fragShaderNum) {
        this.fragShaderNum = fragShaderNum;
    }

    public int getVertexShaderNum() {
        return vertexShaderNum;
    }

    public void setVertexShaderNum(int vertexShaderNum) {
        this.vertexShaderNum = vertexShaderNum;
    }

    public String getVertexShaderName() {
        return vertexShaderName;
    }

    public void setVertexShaderName(String vertexShaderName) {
        this.vertexShaderName = vertexShaderName;
    }

    public String getVertexShaderCodeString() {

        return vertexShaderCodeString;
    }

    public void setVertexShaderCodeString(String vertexShaderCodeString) {
        this.vertexShaderCodeString = vertexShaderCodeString;
    }
}
