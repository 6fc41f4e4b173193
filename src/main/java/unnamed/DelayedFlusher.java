/*
 * Flushes a FlushTarget after a delay and keeps retrying while offline. schedule2 arms one
 * one-shot Timer and ignores calls while it is pending. The timer task clears the field before it
 * flushes, so a failed flush can arm a new timer. flush reaches the sink only when connected;
 * otherwise, or on any Throwable, it calls onFlushFailed and reschedules.
 */
package unnamed;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class DelayedFlusher
{
	public int delayMillis;
	public Timer timer;
	public FlushTarget sink;
	public Context context;
	
	public DelayedFlusher(final Context context, final int delayMillis) {
		// A negative delay falls back to 30000 ms; zero is kept as is.
		this.delayMillis = ((delayMillis < 0) ? 30000 : delayMillis);
		this.context = context;
	}
	
	public final synchronized void schedule2(final long n) {
		if (this.timer != null) {
			return;
		}
		(this.timer = new Timer()).schedule(new TimerTask() {
			@Override
			public void run() {
				DelayedFlusher.this.timer = null;
				DelayedFlusher.this.flush();
			}
		}, n);
	}
	
	public synchronized void flush() {
		try {
			if (ConnectivityMonitor.getInstance().isConnected()) {
				this.sink.flush();
			}
			else {
				this.onFlushFailed();
				this.schedule2(this.delayMillis);
			}
		}
		catch (Throwable t) {
			this.onFlushFailed();
			this.schedule2(this.delayMillis);
		}
	}
	
	public void onFlushFailed() {
	}
	
	public void setSink(final FlushTarget sink) {
		this.sink = sink;
	}
	
	public void reschedule() {
		this.schedule2(this.delayMillis);
	}
}
