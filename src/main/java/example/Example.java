/*
 * Runs the game on the desktop with a scripted player: main registers the UI templates, then
 * launches a GameApp whose render calls play after each frame. play is a small state machine on
 * step: 0 starts the game, 1 ends bag moves and taps distribute until the chance popup's flag
 * appears, 2 waits on the end screen, and 3 follows the printed results. The popups' preShow
 * actions are set up to write the NAME_shown flags into GameData.globalParam, which play polls.
 */
package example;

import JalneTor.IObject.IAction.IPutX;
import JalneTor.IObject.IActor.IActor;
import JalneTor.IObject.IActor.IGroup;
import JalneTor.IObject.IActor.ITable;

import app.GameApp;
import app.ui.Assets;
import app.ui.GameData;
import app.ui.ScreenPanel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.utils.Array;

/**
 * The example does the host's part and no more. The editor's scene files are not in this
 * repository, so it registers templates with just the actors and params that the game looks up,
 * launches GameApp on the desktop backend, does what the scene's animations and the player would,
 * and prints what it reads back at the end of the game.
 */
public class Example {
    /**
     * Phase of play: 0 before start, 1 while bags are dealt, 2 after endGame, 3 after the results
     * print.
     */
    private static int step;
    /**
     * Seconds counted since the EndGame flag was first seen.
     */
    private static float endTime;

    public static void main(String[] args) {
        registerTemplates();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("BagMatcher example");
        config.setWindowedMode(360, 640);
        // Anonymous subclass, so the scripted player acts after each frame's act and draw.
        new Lwjgl3Application(new GameApp() {
            @Override
            public void render() {
                super.render();
                play();
            }
        }, config);
    }

    /**
     * The templates. Actions the scene would animate are left out, but for the few whose values the
     * host reads back: "on"/"off" of btDistri, each bag's "toBag" and "toMid", the popups' "preShow".
     */
    public static void registerTemplates() {
        // "matches" holds eight comma-separated triples of slot numbers joined by "_", and each of
        // the nine slots stores its own number.
        ITable table = add(new ITable(), "table", "matches", "1,2,3_4,5,6_7,8,9_1,4,7_2,5,8_3,6,9_1,5,9_3,5,7");
        for (int i = 1; i <= 9; i++)
            table.AddIChild(add(new IActor(), "slot" + i, "number", i));
        IGroup bag = add(new IGroup(), "bag", "rankID", 0, "skinNum", 1);
        bag.AddIChild(add(new IActor(), "icon"));
        bag.iActions.add(put("toBag", IPutX.ParamType.Local, "skinNum", "ran(1,9)"));
        bag.iActions.add(put("toMid", IPutX.ParamType.Local, "moving", "1"));
        IActor distri = add(new IActor(), "btDistri");
        distri.iActions.add(put("on", IPutX.ParamType.Local, "enabled", "1"));
        distri.iActions.add(put("off", IPutX.ParamType.Local, "enabled", "0"));
        IGroup game = add(new IGroup(), "Game", "bags", new Array<>(), "bag_take", 12);
        game.iActions.add(put("restart", IPutX.ParamType.Pref, "fHighest", "0"));
        // AddIChild wires each child's parent, root and scene2d actor; this order is also the
        // order in which FindIActor searches.
        for (IActor child : new IActor[] { table, distri, add(new IActor(), "autoMatch", "value", true),
                add(new IActor(), "autoOpen", "value", true), add(new IActor(), "hand"),
                group("grEff", add(new IActor(), "cardEff")), add(new IActor(), "comboFX"),
                add(new IActor(), "barTarget"), group("boxCharm", add(new IGroup(), "group0")), group("bags", bag) })
            game.AddIChild(child);
        Assets.UiTemplates.Add(game);

        IGroup cards = add(new IGroup(), "table");
        for (int i = 1; i <= 9; i++)
            cards.AddIChild(group("card" + i, add(new IActor(), "select")));
        // CardPopup holds a "table" group of card1 to card9, each with a "select" child that play
        // hides on cards 1 to 8.
        Assets.UiTemplates.Add(group("CardPopup", cards));
        ITable result = add(new ITable(), "result");
        for (int i = 1; i <= 9; i++)
            result.AddIChild(add(new IActor(), "item" + i, "value", 0));
        Assets.UiTemplates.Add(group("EndGame", result, add(new IActor(), "total"), add(new IGroup(), "rewardCoin"),
                group("boxReward", add(new IGroup(), "group"), add(new IGroup(), "group0"))));
        Assets.UiTemplates.Add(add(new IGroup(), "GiftTarget", "select_list", new Array<>()));
        Assets.UiTemplates.Add(add(new IGroup(), "CardTarget"));
        Assets.UiTemplates.Add(group("ChancePopup"));
        // Both popups get a preShow action aimed at the Global params with key NAME_shown, the
        // flags that move play's step forward.
        for (String popup : new String[] { "ChancePopup", "EndGame" })
            Assets.UiTemplates.Get(popup).iActions.add(put("preShow", IPutX.ParamType.Global, popup + "_shown", "1"));
    }

    /**
     * params must alternate key and value: ("slot3", "number", 3) puts number=3, and an odd count
     * indexes past the end of the array.
     */
    private static <T extends IActor> T add(T actor, String name, Object... params) {
        actor.name = name;
        for (int i = 0; i < params.length; i += 2)
            actor.iParam.XPut((String) params[i], params[i + 1]);
        return actor;
    }

    private static IGroup group(String name, IActor... children) {
        IGroup group = add(new IGroup(), name);
        for (IActor child : children)
            group.AddIChild(child);
        return group;
    }

    /**
     * Only name, paramType, param and stValue are set; every other IPutX field keeps its default.
     */
    private static IPutX put(String name, IPutX.ParamType paramType, String param, String stValue) {
        IPutX put = new IPutX();
        put.name = name;
        put.paramType = paramType;
        put.param = param;
        put.stValue = stValue;
        return put;
    }

    /**
     * Each frame: the player taps start, picks card 9, taps distribute whenever it is on; each bag
     * that moved to its slot ends its move with checkOpen; the chance popup ends the game.
     */
    private static void play() {
        IGroup game = ScreenPanel.getOrCreate("Game").group;
        if (step == 0) {
            // Done once, so card 9 is the only card whose select stays visible before start runs.
            for (int i = 1; i <= 8; i++)
                ScreenPanel.getOrCreate("CardPopup").FindIGroup("card" + i).FindActor("select").setVisible(false);
            game.iParam.Run("start");
            step = 1;
        }
        // Each frame, a slot whose bag has moving equal to 1 gets the flag cleared before
        // checkOpen, so checkOpen runs once per move.
        game.FindIGroup("table").ForIChild(slot -> {
            IActor bag = slot.iParam.Get("bag");
            if (bag != null && (int) bag.iParam.Get("moving", 0) == 1) {
                bag.iParam.XPut("moving", 0);
                bag.iParam.Run("checkOpen");
            }
        });
        IActor distri = game.FindIActor("btDistri");
        // Distribute is tapped on any frame of step 1 while enabled is 1, the value that
        // btDistri's on and off actions are set up to write.
        if (step == 1 && (int) distri.iParam.Get("enabled", 0) == 1)
            distri.iParam.Run("distribution");
        // The chance popup's flag ends the game and sets step to 2, which stops both the
        // distribute taps and this check.
        if (step == 1 && GameData.globalParam.Has("ChancePopup_shown")) {
            game.iParam.Run("endGame");
            step = 2;
        }
        if (step == 2 && GameData.globalParam.Has("EndGame_shown")) {
            ScreenPanel end = ScreenPanel.getOrCreate("EndGame");
            endTime += Gdx.graphics.getDeltaTime();
            // Results print once endTime passes the EndGame group's "time" param plus one second;
            // a time of 2 prints after 3 seconds.
            if (endTime > (float) end.group.iParam.Get("time") + 1f)
                printResults(end);
        }
    }

    private static void printResults(ScreenPanel end) {
        // Pairs each global fcollectN_value with the value of result item N, which the ITable
        // holds at index N-1.
        for (int i = 1; i <= 9; i++)
            System.out.println("fcollect" + i + "_value = " + GameData.globalParam.Get("fcollect" + i + "_value")
                    + ", EndGame result " + i + " = " + end.FindITable("result").GetIChild(i - 1).iParam.Get("value"));
        System.out.println("fcollect_total_value = " + GameData.globalParam.Get("fcollect_total_value"));
        System.out.println("fHighest = " + GameData.globalParam.Get("fHighest"));
        System.out.println("fCoin = " + GameData.globalParam.Get("fCoin"));
        // With step at 3, none of play's step branches run again, and exit asks libGDX to stop the
        // application.
        step = 3;
        Gdx.app.exit();
    }
}
