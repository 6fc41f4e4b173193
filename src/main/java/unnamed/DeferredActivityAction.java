/*
 * A Runnable that captures an activity, a key and a result callback. When run() is called, it
 * passes them to the owner's fetchAndPerform, so the call can be scheduled to happen later.
 */
package unnamed;

import android.app.Activity;

public class DeferredActivityAction implements Runnable
{

	public final ActionPerformerStore owner;
	public final Activity activity;
	public final String key;
	public final GemManager.ResultCallback listener;

	public DeferredActivityAction(ActionPerformerStore owner, Activity activity, String key, GemManager.ResultCallback listener)
	{
		this.owner = owner;
		this.activity = activity;
		this.key = key;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		owner.fetchAndPerform(activity, key, listener);
	}
}
