/*
 * Runs a bag-matching table game: bags are dealt into a pool, placed into numbered table slots,
 * opened, then matched by automatic search or by dragging, and every matched bag becomes a
 * collected charm. Nearly all state lives in the root group's iParam map ("bags", "bag_take",
 * "rewardCode", "isMatching", "closeBagCount", "charm_all"), and named callbacks registered on
 * actors chain the phases. A round goes deal, distribute, open every placed bag, reward ranked
 * bags, try clear or family matches, then the ordinary matchers. Selected bonus cards, read from
 * the CardPopup panel, add extra deals at fixed points.
 */
package game;

import JalneTor.IObject.IActor.IActor;
import JalneTor.IObject.IActor.IGroup;

import app.ui.ScreenPanel;
import app.ui.GameData;
import app.ui.Audio;
import app.ui.Callbacks;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.math.MathUtils;

public class BagMatcher {

	public BagMatcher(IGroup iGroup) {
		// distributeBagsSetup has to run before any matcher, because matchThreeSide reads the
		// "matches_list" it stores on the table.
		IGroup table = iGroup.FindIGroup("table");
		distributeBagsSetup(table);
		iGroup.iParam.SetRun1("start", this::onStart);
		iGroup.iParam.SetRun1("continue", this::onContinue);
		iGroup.iParam.SetRun1("endGame", this::onEndGame);
		iGroup.iParam.SetRun1("giftDone", this::onGiftDone);
		iGroup.FindIActor("btDistri").iParam.SetRun1("distribution", this::distributeBags);
		// charm_all must exist before onStart, runMatch or onEndGame read it, so it is put here
		// before "restart" runs.
		iGroup.iParam.XPut("charm_all", new Array<>());
		iGroup.Run("restart");
		iGroup.iParam.SetRun1("ready", this::onReady);

		// Automatic matching only starts while the hand hint is visible.
		iGroup.FindIActor("autoMatch").iParam.SetRun("check", () -> checkHandVisible(iGroup));
	}

	private void checkHandVisible(IGroup iGroup) {
		if (iGroup.FindActor("hand").isVisible())
			startMatching(iGroup);
	}

	protected void onReady(IGroup iGroup) {
		ScreenPanel.getOrCreate("CardTarget").show();
	}

	private void onGiftDone(IGroup iGroup) {
		// bag_take becomes the sum of each selected gift's "amount", with a missing amount counted
		// as 0; for example, gifts of 2 and 3 deal 5 bags.
		Array<IActor> list = ScreenPanel.getOrCreate("GiftTarget").group.iParam.Get("select_list");
		int amount = 0;
		for (IActor item : list) {
			amount += item.iParam.Get("amount", 0);
		}
		iGroup.iParam.XPut("bag_take", amount);
		iGroup.FindIActor("btDistri").Run("off");
		dealBags(iGroup, () -> enableDistribution(iGroup));
	}

	private void onStart(IGroup iGroup) {
		// Charms from the previous game are taken off the stage and the shared list is emptied
		// before new bags are dealt.
		Array<CollectedItem> charm_all = iGroup.iParam.Get("charm_all");
		for (CollectedItem ci : charm_all) {
			ci.removeFromStage();
		}
		charm_all.clear();
		ScreenPanel cardPopup = ScreenPanel.getOrCreate("CardPopup");
		IGroup cardTable = cardPopup.FindIGroup("table");
		cardTable.Run("preShow");

		iGroup.iParam.XPut("openedBag", 0);
		iGroup.FindIActor("table").RunAction("clear");
		// The tutorial and the distribute button wait until the deal's delayed callback fires.
		dealBags(iGroup, () -> showTutorial(iGroup));

		// Card 8 adds 5 extra bags at the start of a game.
		if (isCardSelected(8)) {
			playCardEffect(8, iGroup);
			dealBagsCount(5, iGroup);
		}

	}

	private static void showTutorial(IGroup iGroup) {
		iGroup.Run("show_tut");
		iGroup.FindIActor("btDistri").Run("on");
	}

	private void onContinue(IGroup iGroup) {
		iGroup.iParam.XPut("bag_take", 5);
		dealBags(iGroup, () -> enableDistributionAfterDeal(iGroup));
	}

	private void onEndGame(IGroup iGroup) {
		// Bags still on the table are turned into charms first, so they are counted and shown with
		// the rest.
		collectAllCharms(iGroup);
		Array<CollectedItem> charmAll = iGroup.iParam.Get("charm_all");
		collectCharms(charmAll);
		ScreenPanel scPa = ScreenPanel.getOrCreate("EndGame");
		iGroup.Run(() -> showEndGameRewards(charmAll, scPa), 1f);
	}

	private void collectCharms(Array<CollectedItem> charmAll) {
		for (CollectedItem charm : charmAll) {
			charm.countCollected();
		}
		// fire change events for every collection counter
		for (int i = 1; i <= 10; i++) {
			GameData.globalParam.XAdd_RunEvent("fcollect" + i + "_value", 0);
		}
		GameData.globalParam.XAdd_RunEvent("fcollect_total_value", 0);
	}

	private void showEndGameRewards(Array<CollectedItem> charmAll, ScreenPanel scPa) {
		// t is the gap between reveals, capped at 0.1s so the whole reveal never takes more than
		// 10s: 50 charms give min(0.2, 0.1) = 0.1 and 5s in total, while 200 give 0.05 and 10s.
		// With no charms, 10f/0 is infinity and t becomes 0.1.
		float t = Math.min(10f / charmAll.size, 0.1f);
		scPa.group.iParam.XPut("time", charmAll.size * t);
		scPa.show();

		Group pgGroup = (Group) scPa.FindIGroup("boxReward").FindActor("group");
		Group pgGroup0 = (Group) scPa.FindIGroup("boxReward").FindActor("group0");

		IActor total = scPa.FindIActor("total");
		for (int i = 0; i < charmAll.size; i++) {
			CollectedItem charm = charmAll.get(i);
			scPa.runAfter(() -> runReward(charm, pgGroup, pgGroup0, total), i * t);
			// The result table is indexed by skinNum - 1, so skin numbers are taken as 1-based.
			scPa.FindITable("result").GetIChild(charm.skinNum - 1).iParam.XAdd_RunEvent("value", 1);
		}
		if (isCardSelected(9)) {
			IActor rewardCoin = scPa.FindIGroup("rewardCoin");
			rewardCoin.iParam.XPut("time", t * charmAll.size);
			// Card 9 pays one coin per two charms, using integer division, so 7 charms give 3
			// coins.
			rewardCoin.iParam.XPut("end", charmAll.size / 2);
			rewardCoin.Run("make");
			GameData.globalParam.XAdd_RunEvent("fCoin", charmAll.size / 2);
		}

		int fHighest = GameData.globalParam.Get("fHighest");
		// Keeps the best charm count seen so far.
		GameData.globalParam.XPut_RunEvent("fHighest", Math.max(fHighest, charmAll.size));
		GameData.recordResult(charmAll.size);
	}

	private static void runReward(CollectedItem charm, Group pgGroup, Group pgGroup0, IActor total) {
		charm.moveToReward(pgGroup, pgGroup0, total);
	}

	/**
	 * Returns the table children that hold no bag, in child order; distributeBags fills them in
	 * that order.
	 */
	private Array<IActor> collectSlots(IGroup table) {
		Array<IActor> slots = new Array<>();
		table.ForIChild(a -> addIfEmpty(slots, a));
		return slots;
	}

	private static void addIfEmpty(Array<IActor> slots, IActor a) {
		IActor bag = a.iParam.Get("bag");
		if (bag == null)
			slots.add(a);
	}

	/**
	 * Parses the table's "matches" text into lists of slot numbers, for example "1,2,3_4,5,6" into
	 * [[1,2,3],[4,5,6]]. A non-numeric entry makes Integer.parseInt throw NumberFormatException.
	 */
	private void distributeBagsSetup(IGroup table) {
		// "matches" lists slot number groups: groups separated by '_', numbers by ','
		String matches = table.iParam.Get("matches");
		Array<Array<Integer>> list = new Array<>();
		for (String group : matches.split("_")) {
			Array<Integer> matchList = new Array<>();
			for (String number : group.split(",")) {
				matchList.add(Integer.parseInt(number));
			}
			list.add(matchList);
		}
		table.iParam.XPut("matches_list", list);
	}

	private static void enableDistribution(IGroup iGroup) {
		iGroup.FindIActor("btDistri").Run("on");
	}

	private static void enableDistributionAfterDeal(IGroup iGroup) {
		iGroup.FindIActor("btDistri").Run("on");
	}

	/**
	 * Moves bags from the end of the pool into empty slots, up to whichever runs out first.
	 * closeBagCount records how many were placed, and each openBag counts it down toward the
	 * ranking round.
	 */
	protected void distributeBags(IActor distri) {
		IGroup iGroup = (IGroup) distri.GetIRoot();
		distri.Run("off");
		Array<IGroup> bags = iGroup.iParam.Get("bags");
		IGroup table = iGroup.FindIGroup("table");
		Array<IActor> slots = collectSlots(table);
		int count = Math.min(slots.size, bags.size);
		iGroup.iParam.XPut("closeBagCount", count);
		for (int i = 0; i < count; i++) {
			IActor bag = bags.pop();
			bag.iParam.XPut("i", i);
			bag.iParam.XPut("slot", slots.get(i));
			// The link goes both ways: the bag knows its slot and the slot knows its bag, which
			// collectSlots and collectCharmsList test.
			slots.get(i).iParam.XPut("bag", bag);
			bag.Run("toMid");
		}
	}

	@SuppressWarnings({ "unchecked" })
	protected void tryMatch(IGroup iGroup, Array<Callbacks.Func<Array<IActor>, IGroup>> matchers, Runnable onSuccess,
			Runnable onFailure) {
		// While a match animation is running, further match attempts are ignored.
		boolean isMatching = iGroup.iParam.Get("isMatching", false);
		if (isMatching)
			return;
		Array<IActor> m = findMatch(iGroup, matchers);
		if (m != null)
			runMatch(m, iGroup, onSuccess);
		else {
			onFailure.run();
		}

	}

	/**
	 * Collects the matched bags as charms, runs bonus cards, then deals bag_take new bags after
	 * 0.4s. "isMatching" stays true until onMatchFinished clears it.
	 */
	private void runMatch(Array<IActor> m, IGroup iGroup, Runnable next) {
		Array<CollectedItem> charm_all = iGroup.iParam.Get("charm_all");
		iGroup.FindIActor("hand").Run("reset");
		iGroup.iParam.XPut("isMatching", true);
		String rewardCode = iGroup.iParam.Get("rewardCode");
		IActor grEff = iGroup.FindIActor("grEff");
		grEff.Run(rewardCode);

		for (IActor bag : m) {
			IActor s = bag.iParam.Get("slot");
			// Clearing the slot's bag makes the slot count as empty for the next distribution.
			if (s != null)
				s.iParam.XPut("bag", null);
			charm_all.add(new CollectedItem(bag));

			bag.Run("toCharm");
			// With card 6, every 30th collected charm deals 3 extra bags.
			if (charm_all.size % 30 == 0 && isCardSelected(6)) {
				playCardEffect(6, iGroup);
				dealBagsCount(3, iGroup);
			}
		}
		// Card effects here may call dealBagsCount, which puts bag_take back before the delayed
		// deal below reads it.
		applyRewardCode(rewardCode, iGroup);

		iGroup.Run(() -> dealBagsThenFinish(iGroup, rewardCode, next), 0.4f);
	}

	/**
	 * Gives the card bonus tied to the match type. A lucky-first-slot match without card 2 falls
	 * back to the lucky-colour bonus of card 1.
	 */
	private void applyRewardCode(String rewardCode, IGroup iGroup) {
		switch (rewardCode) {
		case "threeSide": {
			if (isCardSelected(4)) {
				playCardEffect(4, iGroup);
				dealBagsCount(2, iGroup);
			}
			break;
		}
		case "luckyNo1": {
			if (isCardSelected(2)) {
				playCardEffect(2, iGroup);
				dealBagsCount(2, iGroup);
			} else
				applyRewardCode("luckyColor", iGroup);
			break;
		}
		case "clearTable": {
			if (isCardSelected(5)) {
				playCardEffect(5, iGroup);
				dealBagsCount(10, iGroup);
			}
			break;
		}
		case "familyTable": {
			if (isCardSelected(7)) {
				playCardEffect(7, iGroup);
				dealBagsCount(5, iGroup);
			}
			break;
		}
		case "luckyColor": {
			if (isCardSelected(1)) {
				playCardEffect(1, iGroup);
				dealBagsCount(1, iGroup);
			}
			break;
		}
		}

	}

	@SuppressWarnings("unchecked")
	private void dealBagsThenFinish(IGroup iGroup, String rewardCode, Runnable next) {
		dealBags(iGroup, () -> onMatchFinished(iGroup, rewardCode, next));
	}

	/**
	 * Table-wide matches end with the combo text and the re-enabled distribute button, and next is
	 * not run for them; every other match type continues with next.
	 */
	private void onMatchFinished(IGroup iGroup, String rewardCode, Runnable next) {
		iGroup.iParam.XPut("isMatching", false);
		switch (rewardCode) {
		case "familyTable":
		case "clearTable":
			showComboText(iGroup);
			break;
		default:
			next.run();
			break;
		}

	}

	/**
	 * An empty bag pool means the player has nothing left to place, so the chance popup is shown
	 * instead.
	 */
	protected void finishRound(IGroup iGroup) {
		Array<IGroup> bags = iGroup.iParam.Get("bags");
		if (bags.isEmpty())
			ScreenPanel.getOrCreate("ChancePopup").show();
		else
			showComboText(iGroup);
	}

	private void showComboText(IGroup iGroup) {
		Array<IActor> bags = iGroup.iParam.Get("bags");
		int bagCountInRound = iGroup.iParam.Get("bagCountInRound", 0);
		// Counts how far the pool has grown since startRankingRound recorded its size; for
		// example, 12 recorded and 17 now gives 5, which is "yeah" or "well".
		int bagCount = bags.size - bagCountInRound;
		String combo = comboWord(bagCount);
		if (!combo.isEmpty()) {
			iGroup.FindIActor("comboFX").iParam.XPut("fxName", combo);
			iGroup.FindIActor("comboFX").Run("glow");
		}

		iGroup.FindIActor("btDistri").Run("on");
		iGroup.FindIActor("barTarget").Run("check");
	}

	/**
	 * Below 3 bags it returns the empty string, and showComboText then skips the effect.
	 */
	protected String comboWord(int bagCount) {
		String str = "";
		if (bagCount >= 7)
			str = "wow";
		else if (bagCount >= 5)
			str = Array.with("yeah", "well").random();
		else if (bagCount >= 3)
			str = Array.with("great", "nice").random();
		return str;
	}

	protected void collectAllCharms(IGroup g) {
		Array<CollectedItem> charm_all = g.iParam.Get("charm_all");
		Array<IActor> charms = collectCharmsList((IGroup) g.FindIActor("table"));
		for (IActor c : charms) {
			charm_all.add(new CollectedItem(c));
			c.Run("toCharm");
		}
	}

	protected Array<IActor> collectCharmsList(IGroup table) {
		Array<IActor> list = new Array<>();
		table.ForIChild(a -> addIfHasBag(list, a));
		return list;
	}

	private static void addIfHasBag(Array<IActor> list, IActor a) {
		IActor bag = a.iParam.Get("bag");
		if (bag != null)
			list.add(bag);

	}

	/**
	 * Matchers are tried in order: three slots in a line, wished skin in slot 1, wished skin
	 * anywhere, any pair. The first one that returns a list wins. In auto mode a success starts
	 * the search again and a failure ends the round; otherwise the hand only points at the match.
	 */
	protected void startMatching(IGroup iGroup) {
		boolean isMatching = iGroup.iParam.Get("isMatching", false);
		if (isMatching)
			return;
		Array<Callbacks.Func<Array<IActor>, IGroup>> matchers = Array.with(g -> matchThreeSide(g),
				g -> matchLuckyNo1(g), this::matchLuckyColor, this::matchPairing);
		if (isAutoMatch(iGroup))
			tryMatch(iGroup, matchers, () -> restartAutoMatch(iGroup), () -> onMatchFailed(iGroup));
		else
			showHandMatch(iGroup, matchers);
	}

	private boolean isAutoMatch(IGroup iGroup) {
		return iGroup.FindIActor("autoMatch").iParam.Get("value");
	}

	private void restartAutoMatch(IGroup iGroup) {
		startMatching(iGroup);
	}

	private void onMatchFailed(IGroup iGroup) {
		finishRound(iGroup);
	}

	/**
	 * bagList is stored on the table so the matchers that read it see the bags currently placed.
	 * Each matcher writes its own rewardCode and bag_take to the root before testing, so the
	 * values left behind belong to the matcher that succeeded, or to the last one tried if none
	 * did.
	 */
	protected Array<IActor> findMatch(IGroup iGroup, Array<Callbacks.Func<Array<IActor>, IGroup>> matchers) {
		IGroup table = iGroup.FindIGroup("table");
		Array<IActor> m = collectCharmsList(table);
		table.iParam.XPut("bagList", m);
		for (var matcher : matchers) {
			Array<IActor> match = matcher.Call(table);
			if (match != null)
				return match;
		}
		return null;
	}

	private Array<IActor> matchThreeSide(IGroup iGroup) {
		iGroup.GetIRoot().iParam.XPut("rewardCode", "threeSide");
		iGroup.GetIRoot().iParam.XPut("bag_take", 5);
		Array<Array<Integer>> ms = iGroup.iParam.Get("matches_list");

		// Each configured slot-number group is checked in turn, and the first fully occupied group
		// with matching skins is returned.
		for (var m : ms) {
			Array<IActor> match = matchSlotsByNumber(m, iGroup);
			if (match != null)
				return match;
		}
		return null;
	}

	protected Array<IActor> matchLuckyColor(IGroup iGroup) {
		iGroup.GetIRoot().iParam.XPut("rewardCode", "luckyColor");
		iGroup.GetIRoot().iParam.XPut("bag_take", 1);
		Array<IActor> all = iGroup.iParam.Get("bagList");
		for (IActor a : all) {
			int atNum = a.iParam.Get("skinNum");
			// The wished skin comes from the global "wishID", with 0 used when it is not set.
			if (atNum == GameData.globalParam.Get("wishID", 0))
				return Array.with(a);
		}
		return null;
	}

	/**
	 * Returns the first two distinct bags with equal skinNum, found by comparing every bag with
	 * every other; identity is tested with ==, so two bags with the same skin still pair.
	 */
	protected Array<IActor> matchPairing(IGroup iGroup) {
		iGroup.GetIRoot().iParam.XPut("rewardCode", "pairing");
		iGroup.GetIRoot().iParam.XPut("bag_take", 1);
		Array<IActor> all = iGroup.iParam.Get("bagList");
		for (IActor a : all) {
			int atNum = a.iParam.Get("skinNum");
			for (IActor b : all) {
				if (a == b)
					continue;
				if (b.iParam.Get("skinNum", 0) == atNum)
					return Array.with(a, b);
			}
		}
		return null;
	}

	private Array<IActor> matchLuckyNo1(IGroup iGroup) {
		iGroup.GetIRoot().iParam.XPut("rewardCode", "luckyNo1");
		iGroup.GetIRoot().iParam.XPut("bag_take", 3);
		IActor firstSlot = iGroup.FindIActor("slot1");
		IActor m = firstSlot.iParam.Get("bag");
		if (m != null) {
			int atNum = m.iParam.Get("skinNum");
			if (atNum == GameData.globalParam.Get("wishID", 0))
				return Array.with(m);
		}
		return null;
	}

	private Array<IActor> matchFamilyTable(IGroup iGroup) {
		iGroup.GetIRoot().iParam.XPut("rewardCode", "familyTable");
		iGroup.GetIRoot().iParam.XPut("bag_take", 5);
		Array<IActor> all = iGroup.iParam.Get("bagList");
		ObjectSet skins = new ObjectSet<Integer>();
		for (IActor a : all) {
			int atNum = a.iParam.Get("skinNum");
			skins.add(atNum);
		}
		// A family table needs at least 9 different skins among the placed bags, and then every
		// placed bag is matched.
		if (skins.size >= 9)
			return all;
		return null;
	}

	private Array<IActor> matchClearTable(IGroup iGroup) {
		iGroup.GetIRoot().iParam.XPut("rewardCode", "clearTable");
		iGroup.GetIRoot().iParam.XPut("bag_take", 10);
		Array<IActor> all = iGroup.iParam.Get("bagList");
		// a table without bags counts as cleared
		if (all.isEmpty())
			return all;
		return null;
	}

	/**
	 * Clear and family matches are tried repeatedly while they succeed; when neither applies, the
	 * ordinary matchers take over through startMatching.
	 */
	protected void tryClearOrFamilyMatch(IGroup iGroup) {
		tryMatch(iGroup, Array.with(g -> matchClearTable(g), g -> matchFamilyTable(g)),
				() -> retryClearOrFamilyMatch(iGroup), () -> retryAfterFail(iGroup));
	}

	private void retryClearOrFamilyMatch(IGroup g) {
		tryClearOrFamilyMatch(g);
	}

	private void retryAfterFail(IGroup g) {
		startMatching(g);
	}

	/**
	 * Handles ranked bags one at a time: it resets the found bag's rank to 0 so the next search
	 * skips it, deals rankPoints bags, and checks again after 1s. When no ranked bag is left it
	 * moves on to clear and family matches.
	 */
	private void processRankedSlot(IGroup iGroup) {
		IActor a = findRankedActor(iGroup);
		if (a == null)
			tryClearOrFamilyMatch(iGroup);
		else {
			int rankID = a.iParam.Get("rankID");
			a.iParam.XPut("rankID", 0);
			iGroup.Run("showRank");
			playRankEffect(rankID, iGroup);
			int count = rankPoints(rankID);
			dealBagsCount(count, iGroup);
			iGroup.Run(() -> onRankShown(iGroup), 1f);
		}
	}

	/**
	 * Rank 3 is worth 6 bags, rank 2 is worth 3, and any other rank is worth 1.
	 */
	private int rankPoints(int rankID) {
		if (rankID == 3)
			return 6;
		if (rankID == 2)
			return 3;
		return 1;
	}

	private void playRankEffect(int rankID, IGroup iGroup) {
		IGroup grEff = iGroup.FindIGroup("grEff");
		IActor eff = grEff.Obtain("cardEff");
		eff.RunAction("rank" + rankID);
		eff.Run("make");
	}

	private void onRankShown(IGroup iGroup) {
		processRankedSlot(iGroup);
	}

	private IActor findRankedActor(IGroup iGroup) {
		Array<IActor> list = collectCharmsList((IGroup) iGroup.FindIActor("table"));
		for (IActor a : list) {
			int rank = a.iParam.Get("rankID");
			if (rank > 0)
				return a;
		}
		return null;
	}

	/**
	 * This overwrites bag_take only for its own deal, so a later dealBags call deals the earlier count
	 * instead.
	 */
	private void dealBagsCount(int count, IGroup iGroup) {
		int take = iGroup.iParam.Get("bag_take");
		iGroup.iParam.XPut("bag_take", count);
		dealBags(iGroup, null);
		iGroup.iParam.XPut("bag_take", take);
	}

	/**
	 * The pool size is recorded here so that showComboText can later measure how much the pool
	 * grew.
	 */
	private void startRankingRound(IGroup iGroup) {
		Array<IActor> bags = iGroup.iParam.Get("bags");
		iGroup.iParam.XPut("bagCountInRound", bags.size);
		processRankedSlot(iGroup);
	}

	private void showHandMatch(IGroup iGroup, Array<Callbacks.Func<Array<IActor>, IGroup>> matchers) {
		Array<IActor> m = findMatch(iGroup, matchers);
		if (m == null) {
			finishRound(iGroup);
			return;
		}
		IActor hand = iGroup.FindIActor("hand");
		// The hand is aimed from the first to the last bag of the match; for a single-bag match
		// both ends are the same bag.
		hand.iParam.XPut("slot1", m.first());
		hand.iParam.XPut("slot2", m.peek());
		hand.Run("make");
	}

	@SuppressWarnings({ "unchecked" })
	private void dealBags(IGroup iGroup, Runnable run) {
		iGroup.FindIActor("btDistri").Run("off");
		IGroup charms = iGroup.FindIGroup("boxCharm");
		Group group = charms.FindGroup("group0");
		int bagCount = iGroup.iParam.Get("bag_take");
		Array<IGroup> bags = iGroup.iParam.Get("bags");
		for (int i = 0; i < bagCount; i++) {
			IGroup bag = (IGroup) iGroup.FindIGroup("bags").Obtain("bag");
			bag.iParam.XPut("i", i);
			bag.Run("toBag");
			bags.add(bag);
			bag.iParam.SetRun("open", () -> openBag(iGroup, bag));
			bag.iParam.SetRun("checkOpen", () -> checkAutoOpen(iGroup, bag));
			bag.iParam.SetRun("group0", () -> addBagToGroup(group, bag));

			setupBagDrag(bag);
		}

		if (run != null)
			iGroup.Run(run, bagCount * 0.1f + 0.4f);
	}

	private static void addBagToGroup(Group group, IGroup bag) {
		group.addActor(bag.GetActor());
		// Keeps the storage group at no more than 100 children by removing the oldest one.
		if (group.getChildren().size > 100)
			group.getChild(0).remove();
	}

	private static void checkAutoOpen(IGroup iGroup, IGroup bag) {
		boolean autoOpen = iGroup.FindIActor("autoOpen").iParam.Get("value", false);
		if (autoOpen)
			bag.iParam.Run("open");
		else {
			// Without auto-open, the bag becomes touchable so the player can open it by hand.
			bag.GetActor().setTouchable(Touchable.enabled);
		}

	}

	private void openBag(IGroup iGroup, IGroup bag) {
		iGroup.iParam.XAdd("openedBag", 1);
		// With card 3, every 20th opened bag deals 2 extra bags.
		if (iGroup.iParam.Get("openedBag", 0) % 20 == 0) {
			if (isCardSelected(3)) {
				playCardEffect(3, iGroup);
				dealBagsCount(2, iGroup);
			}
		}

		int rankID = randomRank();
		bag.iParam.XPut("rankID", rankID);

		bag.RunAction("open");
		decrementCloseCount(iGroup);

	}

	private void decrementCloseCount(IGroup iGroup) {
		iGroup.iParam.XAdd("closeBagCount", -1);
		int closeBagCount = iGroup.iParam.Get("closeBagCount", 0);
		// When every bag placed by distributeBags has been opened, the ranking round starts 0.6s
		// later.
		if (closeBagCount <= 0)
			iGroup.Run(() -> startRankingRound(iGroup), .6f);

	}

	// rank 3: 0.3%, rank 2: 0.7%, rank 1: 4%, otherwise no rank
	private int randomRank() {
		int rand = MathUtils.random(0, 1000);
		if (rand < 3)
			return 3;
		if (rand < 10)
			return 2;
		if (rand < 50)
			return 1;
		return 0;
	}

	private void setupBagDrag(IGroup bag) {
		Actor hand = bag.IRootFind("hand").GetActor();
		IGroup parent = bag.GetIParent();
		// Removing earlier listeners keeps a bag that is set up again from collecting duplicate
		// drag handlers.
		bag.FindActor("icon").clearListeners();
		int skinNum = bag.iParam.Get("skinNum");
		bag.FindActor("icon").addListener(new ClickListener() {

			@Override
			@SuppressWarnings("unchecked")
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Only the first touch pointer starts a drag, and the drag list is shared through
				// the parent group.
				if (pointer != 0)
					return false;

				Array<IActor> handList = Array.with(bag);
				parent.iParam.XPut("handList", handList);
				bag.RunAction("goIn");
				return true;
			}

			@Override
			@SuppressWarnings("unchecked")
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				Array<IActor> handList = parent.iParam.Get("handList");
				if (handList == null)
					return;
				int s1 = handList.first().iParam.Get("skinNum");
				// During a drag, only bags with the same skin as the first one join the hand, and
				// each joins once.
				if (skinNum == s1) {
					if (!handList.contains(bag, true)) {
						handList.add(bag);
						bag.RunAction("goIn");
					}
				}
			}

			@Override
			@SuppressWarnings("unchecked")
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				Array<IActor> handList = parent.iParam.Get("handList");
				if (handList != null) {
					for (IActor a : handList) {
						a.RunAction("goOut");
					}
					// The drop becomes a match only while the hand hint is visible and the
					// selection is valid; otherwise the "wrong" sound plays. The list is cleared
					// in either case.
					if (hand.isVisible() && isValidHand(handList))
						submitHand(handList, (IGroup) bag.GetIRoot());
					else {
						Audio.instance.play("wrong");
					}
				}
				parent.iParam.XPut("handList", null);
			}

		});

	}

	private void submitHand(Array<IActor> handList, IGroup iGroup) {
		// isValidHand admits only 1 to 3 bags, so the default case is a single bag. That bag
		// matches only if it has the wished skin, and it pays more when it sits in slot 1.
		switch (handList.size) {
		case 2: {
			iGroup.iParam.XPut("rewardCode", "pairing");
			iGroup.iParam.XPut("bag_take", 1);
			break;
		}
		case 3: {
			iGroup.iParam.XPut("rewardCode", "threeSide");
			iGroup.iParam.XPut("bag_take", 5);
			break;
		}
		default: {
			int atNum = handList.first().iParam.Get("skinNum");
			if (atNum != GameData.globalParam.Get("wishID", 0))
				return;
			IActor slot = handList.first().iParam.Get("slot");

			if (slot.name.equals("slot1")) {
				iGroup.iParam.XPut("rewardCode", "luckyNo1");
				iGroup.iParam.XPut("bag_take", 3);
			} else {
				iGroup.iParam.XPut("rewardCode", "luckyColor");
				iGroup.iParam.XPut("bag_take", 1);
			}
			break;
		}
		}
		runMatch(handList, iGroup, () -> continueMatching(iGroup));
	}

	private void continueMatching(IGroup iGroup) {
		startMatching(iGroup);
	}

	/**
	 * A three-bag drag must occupy slots that form a configured group, checked as text inside the
	 * "matches" string, for example "1,2,3" inside "1,2,3_4,5,6".
	 */
	private boolean isValidHand(Array<IActor> handList) {
		if (handList.isEmpty() || handList.size >= 4)
			return false;
		if (handList.size == 3) {
			String str1 = handList.first().IRootFind("table").iParam.Get("matches");
			String str2 = slotNumbersKey(handList);
			return str1.contains(str2);
		}
		return true;
	}

	/**
	 * Builds a sorted, comma-joined list of slot numbers: slots 3, 1 and 2 give "[1, 2, 3]", which
	 * becomes "1,2,3" once spaces and brackets are removed.
	 */
	private String slotNumbersKey(Array<IActor> handList) {
		Array<Integer> list = new Array<>();
		for (var t : handList) {
			var s = (IActor) t.iParam.Get("slot");
			int number = s.iParam.Get("number");
			list.add(number);
		}
		list.sort();
		String str = list.toString();
		str = str.replace(" ", "").replace("[", "").replace("]", "");
		return str;
	}

	private Array<IActor> matchSlotsByNumber(Array<Integer> m, IGroup iGroup) {
		Array<IActor> bags = new Array<>();
		for (var number : m) {
			IActor slot = iGroup.FindIActor("slot" + number);
			IActor bag = slot.iParam.Get("bag");
			// A group with any empty slot cannot match.
			if (bag == null)
				return null;
			bags.add(bag);
		}
		int atId = bags.first().iParam.Get("skinNum");
		for (var bag : bags) {
			int i = bag.iParam.Get("skinNum", 0);
			if (i != atId)
				return null;
		}
		return bags;
	}

	protected boolean isCardSelected(int i) {
		// A card counts as selected while its "select" marker in the CardPopup panel is visible.
		return ScreenPanel.getOrCreate("CardPopup").FindIGroup("card" + i).FindActor("select").isVisible();
	}

	private void playCardEffect(int cardNum, IGroup iGroup) {
		IGroup grEff = iGroup.FindIGroup("grEff");
		IActor eff = grEff.Obtain("cardEff");
		eff.RunAction("card" + cardNum);
		eff.Run("make");
	}

	/**
	 * Records a collected bag's actor and its skin number, taken when the item is created, for
	 * end-game counting and the reward animation.
	 */
	class CollectedItem {
		public int skinNum;
		public IActor actor;

		public CollectedItem(IActor iActor) {
			this.skinNum = iActor.iParam.Get("skinNum");
			this.actor = iActor;
		}

		public void removeFromStage() {
			if (actor.GetActor().hasParent())
				actor.GetActor().remove();
		}

		public void countCollected() {
			GameData.globalParam.XAdd("fcollect" + skinNum + "_value", 1);
			GameData.globalParam.XAdd("fcollect_total_value", 1);
		}

		/**
		 * The actor is moved into the animation group while it transforms. When "toRewardDone"
		 * fires it moves to the second group and bumps the total display.
		 */
		public void moveToReward(Group pgGroup, Group pgGroup0, IActor total) {
			pgGroup.addActor(actor.GetActor());
			actor.iParam.XPut_RunEvent("isTransform", true);
			actor.Run("toReward");
			actor.iParam.SetRun("toRewardDone", () -> addToGroupAfterReward(total, pgGroup0));
		}

		private void addToGroupAfterReward(IActor total, Group pgGroup0) {
			total.Run("add");
			actor.iParam.XPut_RunEvent("isTransform", false);
			pgGroup0.addActor(actor.GetActor());
		}

	}

}
