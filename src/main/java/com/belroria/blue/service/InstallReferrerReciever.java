/*
 * Receives the install referrer broadcast and stores the raw referrer. It parses the referrer into
 * key/value pairs for reporting and opens WebViewActivity with the referrer when a launch_url key
 * is present.
 */
package com.belroria.blue.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belroria.blue.Blue;
import com.belroria.blue.activity.WebViewActivity;

import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;

import unnamed.Utils;

public class InstallReferrerReciever extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    HashMap<String,String> referValues=new HashMap<>();
    if (intent.hasExtra("referrer")) {
      String referrer = intent.getStringExtra("referrer");
      referValues.put("referrer",referrer);
      Blue.setInstallReferral(referrer);

      String pairs[] = null;
      // A referrer with no '?' has a null query, so split throws and the fallback below runs; e.g.
      // 'a=1&launch_url=x' becomes pairs 'a=1' and 'launch_url=x'.
      try {
        pairs = URI.create(referrer).getQuery()
            .split("&");
      } catch (Exception e) {
        //ignore
      }

      if (pairs == null) {
        try {
          pairs = URLDecoder.decode(referrer).split("&");
        } catch (Exception e) {
          //ignore
        }
      }

      boolean launchUrlFound = false;


      try {
        if (pairs!=null){
          int n = pairs.length;
          for (int i = 0; i < n; i++){
            // A pair without '=' makes pair[1] throw; the catch ends the loop, so later pairs are
            // neither recorded nor checked for launch_url.
            String pair[] = pairs[i].split("=");
            referValues.put(URLDecoder.decode(pair[0]),URLDecoder.decode(pair[1]));
            // Compared before decoding, so an encoded key name does not match.
            if(pair[0].equals("launch_url"))
            launchUrlFound = true;
          }
        }
      }
      catch (Exception e){
        //ignore
      }

      String message = "Received install referrer: " + referrer;
      Utils.reportInstallReferrer(referValues);
      if(launchUrlFound) {
        Utils.setLaunchReferrer(referrer);
        Intent mainAct = new Intent(context, WebViewActivity.class);
        mainAct.putExtra("referrer",referrer);
        mainAct.setAction("action_install_referrer");
        // The receiver's context is not an activity, so starting one needs NEW_TASK.
        mainAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainAct);
      }
    }


  }
}
