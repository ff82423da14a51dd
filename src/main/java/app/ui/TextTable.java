/*
 * One shared table of texts that Load merges new entries into; each Load then runs every change
 * listener in insertion order, over a copy, so a listener may add or remove listeners.
 */
package app.ui;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;

/**
 * The texts of the current language by key. Listeners run each time texts are loaded.
 */
public class TextTable {
    public static final TextTable instance = new TextTable();

    private final ObjectMap<String, String> texts = new ObjectMap<>();
    private final OrderedMap<String, Runnable> changeEvents = new OrderedMap<>();

    public boolean Contains(String key) {
        return texts.containsKey(key);
    }

    public String GetText(String key) {
        return texts.get(key);
    }

    public void Load(ObjectMap<String, String> newTexts) {
        // putAll merges, so keys missing from newTexts keep the text they already had.
        texts.putAll(newTexts);
        for (Runnable r : changeEvents.values().toArray())
            r.run();
    }

    public void AddChangeEvent(String name, Runnable r) {
        changeEvents.put(name, r);
    }

    public void RemoveChangeEvent(String name) {
        changeEvents.remove(name);
    }
}
