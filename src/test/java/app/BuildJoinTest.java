/*
 * Registers a template screen holding one put named calc and runs it on the panel built from the
 * template. The put writes {n}*2+1 = 7 into the panel's params, while the template's own params
 * stay without result.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import JalneTor.IObject.IAction.IPutX;
import JalneTor.IObject.IActor.IGroup;

import app.ui.Assets;
import app.ui.ScreenPanel;

import org.junit.jupiter.api.Test;

class BuildJoinTest {

    @Test
    void templateScreenRunsItsActionByName() {
        TestApp.reset();
        IGroup template = new IGroup();
        template.name = "Join";
        template.iParam.XPut("n", 3);
        IPutX put = new IPutX();
        put.name = "calc";
        put.param = "result";
        put.stValue = "{n}*2+1";
        template.iActions.add(put);
        Assets.UiTemplates.Add(template);

        ScreenPanel panel = ScreenPanel.getOrCreate("Join");
        panel.group.Run("calc");

        assertEquals(7, (int) panel.group.iParam.Get("result"));
        assertEquals(false, template.iParam.Has("result"));
    }
}
