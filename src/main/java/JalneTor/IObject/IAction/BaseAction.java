package JalneTor.IObject.IAction;

import JalneTor.IObject.IActor.IActor;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * A pooled scene2d action that an IAction configures. Run completes it at once.
 */
public interface BaseAction
{
	void Init(IAction iAction);
	void Run();
	Action GetAction();
	IAction GetData();
	IActor GetIActor();
	void Restart();
	void Free();
}
