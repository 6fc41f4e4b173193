package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.regex.Pattern;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;

import org.json.JSONObject;

public class CalendarLoader {

        public interface Listener {
            void onParsed(JSONObject json, Calendar calendar);
            void onError(Throwable t);
            void onWebView(WebView webView);
        }

        public Context context;
        public Listener listener;
        public Pattern pattern;

        public CalendarLoader(
                Context context,
                Listener listener,
                Pattern pattern) {

            this.listener = listener;
            this.context = context;
            this.pattern = pattern;
        }

        public AsyncTask<Uri, Void, Result> loadAsync(Uri uri) {

            return new LoadTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, uri);
        }

        public class LoadTask extends AsyncTask<Uri, Void, Result>{
            @Override
            public Result doInBackground(Uri ... args) {

                Uri uri = args[0];
                if (uri == null) {
                    return null;
                }

                InputStream inputStream = null;
                Throwable error = null;
                try {
                    ContentResolver contentResolver = context.getContentResolver();

                    inputStream = contentResolver.openInputStream(uri);

                    return parseStream(inputStream);
                } catch (Exception e) {
                    String extra = "doInBackground: " + e.getMessage();
                    error = e;
                }
                finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e) {
                        // Ignore
                    }
                }

                Result failed = new Result();
                failed.error = error;
                return failed;
            }

            @Override
            public void onPostExecute(Result result) {
                super.onPostExecute(result);

                if (result != null && result.error != null) {
                    listener.onError(result.error);
                }
                else if (result != null) {
                    listener.onParsed(result.json, result.calendar);
                }
                else {
                    listener.onParsed(null, null);
                }
            }
        }

        public class Result {
            public JSONObject json;
            public Calendar calendar;
            public Throwable error;
        }

        public final Result parseStream(InputStream inputStream){

            Result result = new Result();
            JSONObject json = null;
            Calendar calendar = null;
            try
            {
                CalendarBuilder builder = new CalendarBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String cur;
                StringBuilder b = new StringBuilder();
                while ((cur = reader.readLine()) != null) {

                    // Folded continuation lines are joined to the previous line
                    if(cur.startsWith(" ") == false && cur.startsWith("\t") == false) {
                        b.append("\n");
                    }

                    cur = cur.replace("<","").replace(">","");
                    cur = cur.replaceAll("[^\\x00-\\x7F]", "").trim();

                    if(cur.startsWith("ATTENDEE") || cur.startsWith("ORGANIZER")){

                        // Strip the EMAIL parameter up to the value separator
                        if (cur.contains(";EMAIL=") && cur.contains(":")) {

                            int iStart = cur.indexOf(";EMAIL=");
                            int iEnd = cur.indexOf(":", iStart);

                            String email = cur.substring(iStart, iEnd);

                            cur = cur.replace(email, "");
                        }
                    }

                    b.append(cur.replaceAll("\\u0000", "").replaceAll("\u0000", ""));
                }

                String calendarDataString = b.toString().trim();

                calendar = builder.build(new StringReader(calendarDataString));

                CalendarConverter converter = new CalendarConverter(pattern);
                json = converter.convert(calendar);

            } catch (Throwable e) {
                result.error = e;
            }
            finally {
                try {
                    if (inputStream != null){
                        inputStream.close();
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }

            result.json = json;
            result.calendar = calendar;

            return result;
        }


}
