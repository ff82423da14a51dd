package app.ui;

import JalneTor.IObject.IActor.IActor;

import com.badlogic.gdx.utils.ObjectMap;

public class Assets {

    /**
     * The UI templates by name. The host registers them from its scene files; screens clone them.
     */
    public static class UiTemplates {
        private static final ObjectMap<String, IActor> templates = new ObjectMap<>();

        public static IActor Get(String name) {
            return templates.get(name);
        }

        public static void Add(IActor template) {
            templates.put(template.name, template);
        }
    }
}
