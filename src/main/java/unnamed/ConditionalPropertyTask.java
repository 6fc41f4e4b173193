/*
 * Delivers one conditional user property to the service obtained from its
 * MeasurementServiceClient. With direct set, the client's sendToService sends it, and null goes
 * instead of the property when clearValue is set. Otherwise the task calls the service itself and
 * picks the call by config.appId. A missing service discards the data with an error log.
 * afterServiceCall runs after every attempt that found a service.
 */
package unnamed;

import android.os.RemoteException;
import android.text.TextUtils;

public final class ConditionalPropertyTask implements Runnable
{
	public final AppMetadata token;
	public final boolean direct;
	public final ConditionalUserProperty property;
	public final ConditionalUserProperty config;
	public final boolean clearValue;
	public final MeasurementServiceClient host;
	
	public ConditionalPropertyTask(final MeasurementServiceClient host, final boolean direct, final boolean clearValue, final ConditionalUserProperty property, final AppMetadata token, final ConditionalUserProperty config) {
		this.host = host;
		this.direct = direct;
		this.clearValue = clearValue;
		this.property = property;
		this.token = token;
		this.config = config;
	}
	
	@Override
	public final void run() {
		final MeasurementService s = MeasurementServiceClient.getService(this.host);
		if (s == null) {
			this.host.getMonitor().error().log("Discarding data. Failed to send conditional user property to service");
			return;
		}
		if (this.direct) {
			this.host.sendToService(s, this.clearValue ? null : this.property, this.token);
		}
		else {
			try {
				// An empty config.appId sends the property together with the token. Any other value
				// sends the property alone.
				if (TextUtils.isEmpty(this.config.appId)) {
					s.setConditionalUserProperty(this.property, this.token);
				}
				else {
					s.setConditionalUserPropertyWithoutToken(this.property);
				}
			}
			catch (RemoteException ex) {
				this.host.getMonitor().error().logWithArg("Failed to send conditional user property to the service", ex);
			}
		}
		MeasurementServiceClient.afterServiceCall(this.host);
	}
}
