/*
 * Holds a named list of scenes and reads and writes it as JSON. Parsing and toJson both put timed
 * scenes first, sorted by start minute through Scene.SceneOrderComparator, followed by the untimed
 * ones in list order. addScene and removeScene edit the list in place, while toJson sorts a copy.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SceneGroup {
    public ArrayList<Scene> scenes;
    public String name;
    private static SceneGroup instance = null;

    public SceneGroup() {
        scenes = new ArrayList<Scene>();
    }

    /**
     * A missing scenes array gives an empty list, and a missing name gives an empty string.
     */
    public SceneGroup(JSONObject data) {
        JSONArray array = data.optJSONArray("scenes");
        this.scenes = parseScenes(array);
        this.name = data.optString("name", "");
    }

    // Timed scenes come first, sorted by their start time, followed by the others.
    private static ArrayList<Scene> parseScenes(JSONArray array) {
        ArrayList<Scene> scenes = new ArrayList<Scene>();
        if (array != null) {
            // Despite its name, this list collects the untimed scenes, while scenes collects the
            // timed ones until the two are joined.
            ArrayList<Scene> timed = new ArrayList<Scene>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject data = array.optJSONObject(i);
                Scene scene = new Scene(data);
                if (scene.timed) {
                    scenes.add(scene);
                }
                else {
                    timed.add(scene);
                }
            }
            // Collections.sort is stable, so timed scenes with equal start minutes keep their JSON
            // order.
            Collections.sort(scenes, new Scene.SceneOrderComparator());
            scenes.addAll(timed);
        }
        return scenes;
    }

    public final JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("name", name);
            ArrayList<Scene> timed = sortedScenes();
            JSONArray array = new JSONArray();
            for (Scene scene : timed) {
                array.put(scene.toJson());
            }
            data.put("scenes", array);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return data;
    }

    private ArrayList<Scene> sortedScenes() {
        ArrayList<Scene> scenes = new ArrayList<Scene>();
        ArrayList<Scene> timed = new ArrayList<Scene>();
        for (Scene scene : this.scenes) {
            // Null entries are skipped, so they never reach the output.
            if (scene == null) continue;
            if (scene.timed) {
                scenes.add(scene);
            }
            else {
                timed.add(scene);
            }
        }
        Collections.sort(scenes, new Scene.SceneOrderComparator());
        scenes.addAll(timed);
        return scenes;
    }

    public final void addScene(Scene scene) {
        // Scene does not override equals, so this only refuses the same instance twice; an
        // equal-looking scene is still added.
        if (!this.scenes.contains(scene)) {
            this.scenes.add(scene);
        }
    }

    public final void removeScene(String sceneName) {
        for (Scene scene : this.scenes) {
            // Only the first scene with a matching name is removed, and returning right after
            // remove keeps the loop from stepping on a changed list. Every non-null scene met
            // before the match must have a non-null name, or equals throws.
            if (!(scene != null && scene.name.equals(sceneName))) continue;
            this.scenes.remove(scene);
            return;
        }
    }
}
