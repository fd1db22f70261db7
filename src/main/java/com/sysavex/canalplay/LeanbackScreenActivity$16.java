package com.sysavex.canalplay;

import android.text.TextUtils;

import com.sysavex.canalplay.prod.application.App;

import fr.evrenex.cansso.sdkandroid.PassSdkConfig;

import org.json.JSONObject;

import unnamed.HttpRequester;
import unnamed.Logger;
import unnamed.PassSdkHelper;

final class LeanbackScreenActivity$16 implements HttpRequester.ResponseCallback {
   final LeanbackScreenActivity val$activity;

   LeanbackScreenActivity$16(LeanbackScreenActivity activity) {
      this.val$activity = activity;
   }

   /**
    * Any outcome ends in starting the SDK with the same arguments, so startup continues even when
    * the config is missing or malformed.
    */
   public final void onSuccess(int i, byte[] bArr) {
      try {
         JSONObject jSONObject = new JSONObject(new String(bArr));
         // A missing or unreadable "env" is swallowed here so the URL fields below are still read.
         try {
            String string = jSONObject.getString("env");
            if (!TextUtils.isEmpty(string)) {
               switch (string) {
                  case "PREPROD":
                     App.platform = PassSdkConfig.Platform.PREPROD;
                     break;
                  case "PROD":
                     App.platform = PassSdkConfig.Platform.PROD;
                     break;
                  // Any unrecognised non-empty value falls back to PROD.
                  default:
                     App.platform = PassSdkConfig.Platform.PROD;
                     break;
               }
            }
         } catch (Exception e) {
         }
         // If any of these three keys is absent, getString throws, none of the URLs are applied,
         // and the outer catch starts the SDK.
         String string2 = jSONObject.getString("browsingRootUrl");
         String string = jSONObject.getString("transactionalRootUrl");
         String string3 = jSONObject.getString("IAPRootUrl");
         // Empty values keep the current defaults rather than blanking them.
         if (!TextUtils.isEmpty(string2)) {
            App.baseUrl = string2;
         }
         if (!TextUtils.isEmpty(string)) {
            App.secureBaseUrl = string;
         }
         if (!TextUtils.isEmpty(string3)) {
            App.unusedUrl = string3;
         }
         Logger.debug("indir ==================================");
         Logger.debug("indir ==> " + string2);
         Logger.debug("indir ==> " + string);
         Logger.debug("indir ----------------------------------");
         Logger.debug("indir ==> " + App.baseUrl);
         Logger.debug("indir ==> " + App.secureBaseUrl);
         Logger.debug("indir ==> " + App.unusedUrl);
         PassSdkHelper.startSdk(this.val$activity, true, this.val$activity.sdkListener);
      } catch (Exception e2) {
         PassSdkHelper.startSdk(this.val$activity, true, this.val$activity.sdkListener);
      }
   }

   public final void onFailure(int i, byte[] bArr) {
      PassSdkHelper.startSdk(this.val$activity, true, this.val$activity.sdkListener);
   }
}
