/*
 * Forwards ad, rating, leaderboard, tracking and consent requests to hooks held in the global game
 * params or in GameData. IRun dispatches by sdkType. Most cases send a string command built from
 * the enum names, while video rewards and consent report back by running named actions on this
 * action's actor.
 */
package JalneTor.IObject.IAction;

import JalneTor.IObject.IActor.IActor;
import JalneTor.IObject.IParam;

import app.AppConfig;

import app.ui.ActionJsonWriter;
import app.ui.Callbacks;
import app.ui.GameData;

import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.JsonValue;

public class ISdkAction extends IAction
{
	public enum SDKType { OpenAd, Banner, FullScreen, VideoReward, ReportScore, Leaderboard, Rate, RateInApp, TrackEvent, TrackIActor, OpenUrl, NoAd, CheckRequestConsent }
	public enum State { Init, Show, Hide, InitBot, InitTop }
	
	public SDKType sdkType = SDKType.FullScreen;
	public State state = State.Init;
	public String customEvent = "";
	
	public String note()
	{
		return "ShowVideoReward: nếu Success->RunAction(name_true): nếu NotReady->Run(name_NotReady);if RequestConsent=true -> Run(RequestConsent_Done)";
	}
	
	private boolean IsVideoRewardReady()
	{
		// Supplier stored under this key in the global params; when it is absent, the ad is
		// treated as ready.
		Callbacks.ResultSupplier<Boolean> callback = GameData.globalParam.Get("IsVideoRewardReady");
		
		if (callback == null)
			callback = () -> true;
		
		return callback.Run();
	}
	
	private void ShowVideoReward(IActor acIActor)
	{
		Callbacks.BooleanConsumer<Callbacks.BooleanConsumer<Boolean>> callback = GameData.globalParam.Get("VideoRewardShow");
		
		if (callback == null)
			callback = (cb) -> cb.accept(true);
		
		// The result is routed to an action named after this one: for a name of reward, success
		// runs reward_true and failure runs reward_false.
		callback.accept((b) -> acIActor.RunAction(name + "_" + b));
	}
	
	public void IRun()
	{	
		switch (sdkType)
		{
			case OpenAd:
			case Banner:
			case FullScreen:
			case Leaderboard:
				// The command joins both enum names; for example, Banner with Show gives
				// BannerShow.
				GameData.globalParam.runSdk(sdkType + state.toString());
				break;
				
			case VideoReward:
				// Only Init and Show do anything for VideoReward.
				if (state == State.Init)
					GameData.globalParam.runSdk(sdkType + state.toString());
				if (state == State.Show)
				{
					if (IsVideoRewardReady())
						 ShowVideoReward(acIActor);
					else acIActor.Run(name + "_NotReady");
				}
				break;
				
			case ReportScore:
			case Rate:
			case RateInApp:
				// These commands use the type name alone, so state is ignored.
				GameData.globalParam.runSdk(sdkType.toString());
				break;
				
			case TrackEvent:
				GameData.trackEvent(GetString(customEvent));
				break;
				
			case TrackIActor:
			{
				ArrayMap<String, String> params = new ArrayMap<>();
				IParam iParam = acIActor.iParam;
				
				for (String key : iParam.dataMap.keys())
					params.put(key, "" + iParam.Get(key));
				
				GameData.trackEventParams(customEvent, params);
				break;
			}
				
			case OpenUrl: AppConfig.platform.openUrl(customEvent); break;
			case NoAd: GameData.noAd(); break;
			case CheckRequestConsent:
				// The handler runs the follow-up only when the flag is true. RunEvent then fires
				// it once right away, so a flag set earlier is not missed.
				GameData.globalParam.SetChangeEvent("RequestConsent_Done", name, () ->
				{
					if (GameData.globalParam.Get("RequestConsent_Done", Boolean.FALSE))
						acIActor.Run("RequestConsent_Done");
				});
				GameData.globalParam.RunEvent("RequestConsent_Done");
				break;
		}
	}
	
	@Override
	public JsonValue ToJson()
	{
		return ActionJsonWriter.write(this);
	}
}
