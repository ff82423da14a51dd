/*
 * Tests a BagMatcher on the Game screen group by driving it through named iParam actions ("start",
 * "distribution", "continue", "giftDone", "ready", "endGame") and through touch listeners, then
 * checking bag counts, reward codes, charm counts and global values. Each setUp rebuilds the app,
 * clears every card selection and makes a new matcher, and several tests call it again mid-test to
 * get a fresh table. The helpers place bags straight into slots without dealing, advance time in
 * 0.1-second ticks, and count charms through the "charm_all" list.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import JalneTor.IObject.IActor.IActor;
import JalneTor.IObject.IActor.IGroup;

import app.TestApp;
import app.ui.GameData;
import app.ui.ScreenPanel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Array;

import example.Example;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BagMatcherTest {
    IGroup game;
    BagMatcher matcher;

    @BeforeEach
    void setUp() {
        TestApp.reset();
        Example.registerTemplates();
        game = ScreenPanel.getOrCreate("Game").group;
        // With no arguments every card's "select" marker is hidden, so no card effect applies
        // until a test calls select with numbers.
        select();
        matcher = new BagMatcher(game);
    }

    /**
     * For card1 to card9, shows the "select" marker only if its number is in cards; numbers
     * outside 1..9 are ignored. For example, select(8, 1) shows card1 and card8 only.
     */
    void select(int... cards) {
        for (int i = 1; i <= 9; i++) {
            boolean on = false;
            for (int card : cards)
                on |= card == i;
            ScreenPanel.getOrCreate("CardPopup").FindIGroup("card" + i).FindActor("select").setVisible(on);
        }
    }

    /**
     * Runs roughly seconds / 0.1 ticks, so act(1.7f) gives about seventeen; the float sum of t
     * decides the exact last tick.
     */
    void act(float seconds) {
        for (float t = 0; t < seconds; t += 0.1f)
            game.GetActor().act(0.1f);
    }

    Array<IActor> bags() {
        return game.iParam.Get("bags");
    }

    IActor slot(int i) {
        return game.FindIActor("slot" + i);
    }

    /** Puts a new bag of that skin in the slot. */
    void place(int i, int skin) {
        // Links both ways, bag to slot and slot to bag, and skips dealing, so no moving or opening
        // steps run for this bag.
        IActor bag = game.FindIGroup("bags").Obtain("bag");
        bag.iParam.XPut("skinNum", skin);
        bag.iParam.XPut("slot", slot(i));
        slot(i).iParam.XPut("bag", bag);
    }

    int charms() {
        return game.iParam.<Array<?>>Get("charm_all").size;
    }

    @Test
    void startDistributeOpenAndRankRound() {
        game.iParam.Run("start");
        assertEquals(12, bags().size);
        for (IActor bag : bags())
            assertTrue((int) bag.iParam.Get("skinNum") >= 1 && (int) bag.iParam.Get("skinNum") <= 9);
        IActor distri = game.FindIActor("btDistri");
        // Waits until the distribute button turns enabled after start.
        act(1.7f);
        assertEquals(1, (int) distri.iParam.Get("enabled"));

        // Distribution moves nine of the twelve bags into the slots, leaving three, and disables
        // the button until the round settles.
        distri.iParam.Run("distribution");
        assertEquals(0, (int) distri.iParam.Get("enabled"));
        assertEquals(3, bags().size);
        assertEquals(9, (int) game.iParam.Get("closeBagCount"));
        for (int i = 1; i <= 9; i++) {
            IActor bag = slot(i).iParam.Get("bag");
            assertEquals(1, (int) bag.iParam.Get("moving"));
            // With autoOpen at its default, each checkOpen opens its bag, so the closed count
            // drops from 9 to 0.
            bag.iParam.Run("checkOpen");
        }
        assertEquals(0, (int) game.iParam.Get("closeBagCount"));
        assertEquals(9, (int) game.iParam.Get("openedBag"));
        act(0.7f);
        assertTrue(game.iParam.Has("bagCountInRound"));
    }

    @Test
    void withoutAutoOpenABagWaitsForTouch() {
        // With autoOpen off, checkOpen leaves the bag closed and touchable, waiting for a touch.
        game.FindIActor("autoOpen").iParam.XPut("value", false);
        game.iParam.Run("start");
        game.FindIActor("btDistri").iParam.Run("distribution");
        IActor bag = slot(1).iParam.Get("bag");
        bag.iParam.Run("checkOpen");
        assertEquals(9, (int) game.iParam.Get("closeBagCount"));
        assertTrue(bag.GetActor().isTouchable());
    }

    @Test
    void autoMatchersInTheirOrderOfPriority() {
        GameData.globalParam.XPut("wishID", 4);
        // Each row holds slot/skin pairs, the expected reward code and charm count. The rows show
        // priority: slots 1-3 of skin 4 also contain a wished slot 1 but give threeSide; the pair
        // of 7s loses to luckyNo1 and to luckyColor; only without a wish match does it give
        // pairing.
        Object[][] cases = { { new int[] { 1, 4, 2, 4, 3, 4 }, "threeSide", 3 }, { new int[] { 1, 4, 5, 7, 6, 7 }, "luckyNo1", 1 },
                { new int[] { 5, 4, 2, 7, 6, 7 }, "luckyColor", 1 }, { new int[] { 2, 7, 6, 7, 8, 1 }, "pairing", 2 },
                { new int[] { 2, 7, 6, 8 }, null, 0 } };
        for (Object[] c : cases) {
            setUp();
            // Written again after each setUp so every case sees wish 4.
            GameData.globalParam.XPut("wishID", 4);
            int[] slots = (int[]) c[0];
            for (int i = 0; i < slots.length; i += 2)
                place(slots[i], slots[i + 1]);
            matcher.startMatching(game);
            assertEquals(c[2], charms());
            if (c[1] != null)
                assertEquals(c[1], game.iParam.Get("rewardCode"));
        }

        setUp();
        // An empty table gives clearTable.
        matcher.tryClearOrFamilyMatch(game);
        assertEquals("clearTable", game.iParam.Get("rewardCode"));
        setUp();
        // Nine different skins fill the table and give familyTable with nine charms, keeping
        // isMatching set until the follow-up timing ends and re-enables distribution.
        for (int i = 1; i <= 9; i++)
            place(i, i);
        matcher.tryClearOrFamilyMatch(game);
        assertEquals("familyTable", game.iParam.Get("rewardCode"));
        assertEquals(9, charms());
        assertTrue((boolean) game.iParam.Get("isMatching"));
        act(0.5f);
        assertEquals(5, bags().size);
        act(2f);
        assertFalse((boolean) game.iParam.Get("isMatching"));
        assertEquals(1, (int) game.FindIActor("btDistri").iParam.Get("enabled"));
    }

    @Test
    void aHandOfBagsIsMatchedByTouch() {
        game.iParam.Run("start");
        // Twelve bags with skins 1..9 must repeat a skin, so a finds a bag with a duplicate and b
        // finds another bag of the same skin.
        IActor a = null, b = null;
        for (IActor x : bags())
            for (IActor y : bags())
                if (x != y && x.iParam.Get("skinNum").equals(y.iParam.Get("skinNum")))
                    a = x;
        for (IActor y : bags())
            if (y != a && a.iParam.Get("skinNum").equals(y.iParam.Get("skinNum")))
                b = y;
        InputEvent e = new InputEvent();
        InputListener la = (InputListener) ((IGroup) a).FindActor("icon").getListeners().first();
        InputListener lb = (InputListener) ((IGroup) b).FindActor("icon").getListeners().first();
        // Pressing a, entering b and releasing a forms a hand of two, matched as pairing with two
        // charms, and handList is cleared afterwards.
        assertTrue(la.touchDown(e, 0, 0, 0, 0));
        lb.enter(e, 0, 0, 0, null);
        la.touchUp(e, 0, 0, 0, 0);
        assertEquals("pairing", game.iParam.Get("rewardCode"));
        assertEquals(2, charms());
        assertNull(game.FindIGroup("bags").iParam.Get("handList"));

        GameData.globalParam.XPut("wishID", 0);
        // A press with pointer 1 is refused, and a lone press and release of a adds no charms.
        assertFalse(la.touchDown(e, 0, 0, 1, 0));
        la.touchDown(e, 0, 0, 0, 0);
        la.touchUp(e, 0, 0, 0, 0);
        assertEquals(2, charms());
    }

    @Test
    void cardEffectsDealExtraBags() {
        // Cards 8 and 1 make start deal 17 bags instead of 12 and show two effect entries.
        select(8, 1);
        game.iParam.Run("start");
        assertEquals(17, bags().size);
        assertEquals(2, game.FindIGroup("grEff").GetSize());

        GameData.globalParam.XPut("wishID", 4);
        place(5, 4);
        matcher.startMatching(game);
        assertEquals("luckyColor", game.iParam.Get("rewardCode"));
        // With wish 4 and card effects active, luckyColor takes the bag count from 17 to 18.
        assertEquals(18, bags().size);

        setUp();
        select(4);
        for (int i = 1; i <= 3; i++)
            place(i, 4);
        matcher.startMatching(game);
        assertEquals("threeSide", game.iParam.Get("rewardCode"));
        // With card 4 selected, threeSide leaves two bags at once and seven after half a second.
        assertEquals(2, bags().size);
        act(0.5f);
        assertEquals(7, bags().size);
    }

    @Test
    void comboWords() {
        assertEquals("wow", matcher.comboWord(7));
        // Five and three each allow either of two words, so only membership is checked.
        assertTrue(Array.with("yeah", "well").contains(matcher.comboWord(5), false));
        assertTrue(Array.with("great", "nice").contains(matcher.comboWord(3), false));
        assertEquals("", matcher.comboWord(2));
    }

    @Test
    void continueGiftAndReady() {
        game.iParam.Run("continue");
        assertEquals(5, bags().size);
        IActor item = new IActor();
        item.iParam.XPut("amount", 3);
        // Two gift items are selected; only the first has an amount, 3, which takes the bags from
        // 5 to 8.
        ScreenPanel.getOrCreate("GiftTarget").group.iParam.<Array<IActor>>Get("select_list").addAll(item, new IActor());
        game.iParam.Run("giftDone");
        assertEquals(8, bags().size);
        act(1.7f);
        assertEquals(1, (int) game.FindIActor("btDistri").iParam.Get("enabled"));

        boolean[] shown = { false };
        // The flag flips when "ready" sets preShow on the CardTarget screen.
        ScreenPanel.getOrCreate("CardTarget").group.iParam.SetChangeEvent("preShow", "t", () -> shown[0] = true);
        game.iParam.Run("ready");
        assertTrue(shown[0]);
    }

    @Test
    void endOfGameGivesRewardsCountersAndBestResult() {
        // Bags of skins 2, 2 and 6 give a result of 3, which replaces a stored best of 1 but not
        // 5.
        for (int best : new int[] { 1, 5 }) {
            setUp();
            select(9);
            GameData.globalParam.XPut("fHighest", best);
            place(1, 2);
            place(2, 2);
            place(3, 6);
            game.iParam.Run("endGame");
            act(1.1f);
            assertEquals(Math.max(best, 3), (int) GameData.globalParam.Get("fHighest"));
        }
        // The counters equal a single run's bags, two of skin 2 and one of skin 6, so setUp clears
        // them between the two runs.
        assertEquals(2, (int) GameData.globalParam.Get("fcollect2_value"));
        assertEquals(1, (int) GameData.globalParam.Get("fcollect6_value"));
        assertEquals(0, (int) GameData.globalParam.Get("fcollect1_value"));
        assertEquals(3, (int) GameData.globalParam.Get("fcollect_total_value"));
        ScreenPanel end = ScreenPanel.getOrCreate("EndGame");
        assertEquals(2, (int) end.FindITable("result").GetIChild(1).iParam.Get("value"));
        assertEquals(1, (int) GameData.globalParam.Get("fCoin"));
    }
}
