package com.prirotix.voicy;

import org.json.JSONArray;

/**
 * A sound board: a named, illustrated category of sounds in one language,
 * with its sounds kept as the JSON array the server sent ("Sounds").
 */
public class SoundBord {

    private String id;
    private String name;
    private String language;
    private String imageString;
    private JSONArray jsonArray;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getImageString() {
        return imageString;
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }
}
