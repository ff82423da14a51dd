/*
 * Wraps a cloned UI template group as a named screen and keeps a static registry of live screens
 * by name. The constructor clones the template, binds show, hide and lifecycle events onto the
 * group's parameters, and registers the panel; getOrCreate builds one only when a template exists.
 * show attaches the group under StageManager's back group and fires preShow; hide and close fire
 * preHide, and the endHide callback either detaches the actor or, after close, disposes the group.
 */
package app.ui;

import JalneTor.IObject.IActor.IFind;
import JalneTor.IObject.IActor.IGroup;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;

public class ScreenPanel implements IFind {

    public String name;
    public IGroup group;
    private boolean closeOnHide;

    public ScreenPanel(String name) {
        this.name = name;
        // Each panel works on its own clone, so panels built from one template do not share actor
        // state.
        group = (IGroup) Assets.UiTemplates.Get(name).Clone();
        group.SetIRoot(null);
        group.Refresh();
        group.iParam.SetRun("show", this::show);
        group.iParam.SetRun("hide", this::hide);
        bindEvent("startShow");
        bindEvent("endShow");
        bindEvent("startHide");
        // endHide is routed to onHidden, which raises the event again before detaching or
        // disposing.
        group.iParam.SetRun("endHide", this::onHidden);
        // Building a panel registers it; a second panel with the same name replaces the first in
        // the registry.
        instances.put(name, this);
    }

    //region static
    private static final ObjectMap<String, ScreenPanel> instances = new OrderedMap<>();

    public static void clearAll() {
        // Does nothing, and logs nothing, when no screen is registered.
        if (instances.size <= 0)
            return;
        Analytics.log("screen_clear");
        // Iterates over a copy, and the registry is emptied after every dispose is handed to
        // Platform.run.
        for (var screen : instances.values().toArray())
            Platform.run(screen::dispose);
        instances.clear();
    }

    /**
     * With checkNeverHide set, screens whose neverHide parameter is true are only hidden and stay
     * registered; the rest are closed and removed, which is why the loop walks a copy.
     */
    public static void closeAll(boolean checkNeverHide) {
        for (var screen : instances.values().toArray()) {
            if (checkNeverHide && screen.group.iParam.Get("neverHide", false))
                screen.hide();
            else
                screen.close();
        }
    }

    /**
     * Returns null when no panel is registered and the template is missing.
     */
    public static ScreenPanel getOrCreate(String name) {
        if (!instances.containsKey(name) && Assets.UiTemplates.Get(name) != null)
            new ScreenPanel(name);
        return instances.get(name);
    }

    public static void hideShowing() {
        for (var screen : instances.values().toArray()) {
            // Screens whose actor has no parent are not on the stage and are skipped.
            if (!screen.group.GetActor().hasParent())
                continue;
            screen.hide();
        }
    }
    //endregion

    private void bindEvent(String event) {
        group.iParam.SetRun(event, () -> runEvent(event));
    }

    private void runEvent(String event) {
        group.iParam.RunEvent(event);
    }

    private void onHidden() {
        group.iParam.RunEvent("endHide");
        if (closeOnHide)
            dispose();
        else
            group.GetActor().remove();
    }

    //region Delegate
    @Override
    public IGroup IGroup() {
        return group;
    }

    public void onChange(String event, String handlerName, Runnable r) {
        group.iParam.SetChangeEvent(event, handlerName, r);
    }
    //endregion

    public void close() {
        Analytics.log(name + "_Close");
        // Makes the later endHide dispose the group instead of only detaching it.
        closeOnHide = true;
        group.iParam.RunEvent("preHide");
        group.RunAction("preHide");
        // An actor with no parent is disposed right away; otherwise disposal waits for endHide.
        // The panel is unregistered in both cases.
        if (!group.GetActor().hasParent())
            dispose();
        instances.remove(name);
    }

    public void dispose() {
        group.Run("onDispose");
        group.iParam.RunEvent("onDispose");
        group.Dispose();
    }

    public void hide() {
        Analytics.log(name + "_Hide");
        group.iParam.RunEvent("preHide");
        group.RunAction("preHide");
    }

    public void runAfter(Runnable r, float delay) {
        group.Run(r, delay);
    }

    public void show() {
        Analytics.log(name + "_Show");
        // A shown screen goes on the stage's input layer, so that it draws and its actions play.
        if (!group.GetActor().hasParent())
            StageManager.instance.backGroup.addActor(group.GetActor());
        group.iParam.RunEvent("preShow");
        group.RunAction("preShow");
    }
}
