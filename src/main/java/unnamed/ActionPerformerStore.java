/*
 * Keeps highlight state in a private preferences file and asks the server whether a highlight
 * should be shown. fetchAndPerform first makes sure the country eligibility flag has been fetched.
 * When it has not, the fetch runs on a background thread and the work then moves to the UI thread
 * through a deferred action; when it has, the call goes straight to requestPerform. requestPerform
 * sends the stored first and last dates, saves any dates the server returns and reports to the
 * callback. showHighlight separately attaches a highlight view, filled with the strings from
 * buildHighlightJson, to a target view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belroria.blue.Blue;
import com.belroria.blue.R;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionPerformerStore {

	/**
	 * Created lazily by getInstance, so the Context passed on the first call decides which
	 * preferences every later caller shares.
	 */
	public static ActionPerformerStore instance;
	public final SharedPreferences prefs;

	public ActionPerformerStore(Context context) {
		
		// Every key this class reads or writes (didPerform, lastPerformedDate, firstPerformedDate)
		// lives in this one file.
		prefs = context.getSharedPreferences("ActionPerformerPrefs", Context.MODE_PRIVATE);
		
	}

	/**
	 * The title is looked up once per put and stored under both the plain and the _v2 key. Any
	 * exception returns the object with whatever keys were added before it, so callers always get
	 * a non-null object.
	 */
	public static JSONObject buildHighlightJson() {
		
		JSONObject highlightObject = new JSONObject();
    	
		try {
			// Each lookup passes a string key together with a bundled resource id.
			StringResolver stringResolver = StringResolver.getInstance();
			
			highlightObject.put("gem_highlight_title", stringResolver.getString("gem_highlight_title", R.string.gem_highlight_title));
			highlightObject.put("gem_highlight_title_v2", stringResolver.getString("gem_highlight_title", R.string.gem_highlight_title));
			highlightObject.put("gem_highlight_text", stringResolver.getString("gem_highlight_description", R.string.gem_highlight_description));
			highlightObject.put("gem_highlight_continue", stringResolver.getString("gem_highlight_button", R.string.gem_highlight_button));
		
		} catch (Exception e) {
			
			return highlightObject;
			
		}

		return highlightObject;
		
	}

	/**
	 * Later calls ignore their context argument and return the existing instance.
	 */
	public static ActionPerformerStore getInstance(Context context) {
		
		if (instance == null) {
			
			instance = new ActionPerformerStore(context);
			
		}
		
		return instance;
	}

	public void markPerformed() {
			
		setDidPerform(true);
		
	}

	/**
	 * The highlight is created attached to targetView and then given data, accent color and
	 * listener. requestLayout then asks the target to be laid out again with the highlight in
	 * place.
	 */
	public void showHighlight(FragmentActivity activity, View targetView, Highlight.Listener listener) {
		
		HighlightBuilder builder = new HighlightBuilder(activity);
		JSONObject highlightJson = buildHighlightJson();
		Highlight highlight = builder.attachTo(targetView);
		
		highlight.setData(highlightJson);
		highlight.setColor(ThemeSettings.getInstance().accentColor);
		highlight.setListener(listener);
		
		targetView.requestLayout();
		
	}
	
	/**
	 * In the background branch the deferred action is posted only when activity is non-null; with
	 * a null activity nothing further runs and the callback is not called.
	 */
	public void fetchAndPerform(final Activity activity, final String method, final GemManager.ResultCallback callback) {
		
		if (!Blue.isGemCountryCodeAllowedFetched()) {
			
			AsyncTasks.runInBackground(() -> {
				
				GemManager.getInstance();
				ApiResponse2 apiResponse = GemManager.buildGemState();
				
				try {

					// Only a 200 response with parseable JSON sets the flags. Any other status or
					// a JSON error leaves the fetched flag as it was, so a later call takes this
					// branch again.
					if (apiResponse.statusCode == 200) {
						
						JSONObject responseJson = new JSONObject(apiResponse.body);
						// optBoolean yields false when the key is missing, so a response without
						// it marks the country as not allowed.
						boolean isPremiumCountry = responseJson.optBoolean("isPremiumCountry");

						Blue.setGemCountryCodeAllowedBasic(isPremiumCountry);
						Blue.setGemCountryCodeAllowedFetched(true);
					}
					
				} catch (JSONException ignored) {
					
				}

				if (activity != null) {
				
					// Continues on the UI thread, and the action receives this store, the method
					// and the callback.
					DeferredActivityAction vAction = new DeferredActivityAction(this, activity, method, callback);
					activity.runOnUiThread(vAction);
					
				}
			});
		} else {
		
			requestPerform(method, callback);
			
		}
	}

	public final void setDidPerform(boolean didPerform) {
	
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("didPerform", didPerform);
		edit.apply();
		
	}

	/**
	 * Stored as epoch milliseconds; requestPerform reads it back with 0 meaning never stored.
	 */
	public final void setLastPerformedDate(Date date) {
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("lastPerformedDate", date.getTime());
		edit.apply();
		
	}

	public final void setFirstPerformedDate(Date date) {
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("firstPerformedDate", date.getTime());
		edit.apply();
		
	}

	public void requestPerform(final String method, final GemManager.ResultCallback callback) {
		
		// Local state is captured on the calling thread before the background request starts.
		// didPerform is derived from whether a first date has been stored (non-zero), not from the
		// didPerform preference.
		final boolean didExplain = !Blue.shouldShowGemDialogExplainForFirstTime();
		final long lastPerformedDate = prefs.getLong("lastPerformedDate", 0);
		final long firstPerformedDate = prefs.getLong("firstPerformedDate", 0);
		final boolean didPerform = firstPerformedDate != 0;
		
		AsyncTasks.runInBackground(() -> {

			// Runs on the background thread; every branch below invokes the callback, when given,
			// on that same thread, so UI work in it must switch threads itself.
			ApiResponse2 response = InfraBridge.showShouldHighlight(method, didExplain, didPerform, firstPerformedDate, lastPerformedDate);
			
			String.format("onResponse: status: %d response: %s error: %s", response.statusCode, response.body, response.error);

			if (response.statusCode == HttpURLConnection.HTTP_OK) {
				
				try {
					
					JSONObject responseJson = new JSONObject(response.body);

					boolean success = responseJson.optBoolean("success");

					// Each date is overwritten only when its key is present. For example, a
					// response carrying only highlight_last_shown_at keeps the stored first date.
					if (responseJson.has("highlight_first_shown_at")) {
						
						long firstShownAt = responseJson.optLong("highlight_first_shown_at");
						Date firstShownAtDate = new Date(firstShownAt);
						setFirstPerformedDate(firstShownAtDate);
						
					}
					
					if (responseJson.has("highlight_last_shown_at")) {
						
						long lastShownAt = responseJson.optLong("highlight_last_shown_at");
						Date lastShownAtDate = new Date(lastShownAt);
						setLastPerformedDate(lastShownAtDate);
						
					}
					
					// commits synchronously while still on the background thread
					prefs.edit().commit();
					
					if (callback != null) {
						
						callback.onError(success, response.error);
						
					}
					
				} catch (JSONException e) {
					
					if (callback != null) {
						
						callback.onError(false, e.getMessage());
						
					}
					
				}
			} else {
				
				if (callback != null) {
					
					callback.onError(false, response.error);
					
				}
			}
		});
	}
}
