/*
 * Keeps one shared instance that holds the filter models and a list of frame name strings, plus a
 * static frame count. getInstance creates the instance with two empty lists on first use. The
 * getters return the internal lists themselves, so every caller reads and changes the same data.
 */
package com.prirotix.voicy.videoMakeup.utils;

import java.util.ArrayList;

public class ShaderModelSingleton {
    private static ShaderModelSingleton mInstance = null;
    /**
     * This is static, so it is shared and exists independently of whether getInstance has been
     * called.
     */
    private static int frameCount;
    private ArrayList<FragVertex_ShaderModel> list = null;
    private ArrayList<String> shaderFrameList = null;

    private ShaderModelSingleton() {
        list = new ArrayList<FragVertex_ShaderModel>();
        shaderFrameList = new ArrayList<String>();
    }

    /**
     * The first call creates the instance. Each later call returns that same object.
     */
    public static ShaderModelSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new ShaderModelSingleton();
        }

        return mInstance;
    }

    public ArrayList<FragVertex_ShaderModel> getArray() {
        return list;
    }

    public void addToArray(FragVertex_ShaderModel f) {
        list.add(f);
    }

    public ArrayList<String> getFramesArray() {
        return shaderFrameList;
    }

    public void addToFramesArray(String frameName) {
        shaderFrameList.add(frameName);
    }

    /**
     * This replaces an existing entry and never inserts one. The position must be from 0 to size -
     * 1, or set throws IndexOutOfBoundsException. Each call also prints the position and name to
     * standard output.
     */
    public void changeValueAtPos(int position, String frameName) {
        System.out.println("filter position ........."+position+" value "+ frameName);
        shaderFrameList.set(position, frameName);

    }

    public static int getFrameCount() {
        return frameCount;
    }

    public static void setFrameCount(int frameCount) {
        ShaderModelSingleton.frameCount = frameCount;
    }
}
