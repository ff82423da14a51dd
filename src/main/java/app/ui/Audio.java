/*
 * Plays sound effects by name: the first request loads sounds/NAME.wav through Gdx and keeps the
 * Sound in a map, so later plays of that name reuse it.
 */
package app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Sound effects by name, loaded once from sounds/NAME.wav.
 */
public class Audio {
    public static final Audio instance = new Audio();

    private final ObjectMap<String, Sound> sounds = new ObjectMap<>();

    public void play(String name) {
        Sound sound = sounds.get(name);
        if (sound == null) {
            sound = Gdx.audio.newSound(Gdx.files.internal("sounds/" + name + ".wav"));
            sounds.put(name, sound);
        }
        sound.play();
    }
}
