/*
 * Suggests likely UPI payment addresses to JavaScript, based on the apps installed on the device.
 * getSuggestions scans the installed applications, raises a flag for each app from the fixed
 * packageNames set that it finds, and records every installed name in packages. It builds handles
 * from the last ten digits of mobileNumber and from the part of vpa before "@", joined to fixed
 * suffixes, then adds more mobile-number handles while the list holds fewer than three.
 */
package com.velvitra.onecard.upiSuggestions;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UpiSuggestionsModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext context;
  private Set<String> packageNames = new HashSet<String>();

  public UpiSuggestionsModule(ReactApplicationContext reactContext) {
    context = reactContext;
    packageNames.add("com.google.android.apps.nbu.paisa.user");
    packageNames.add("com.phonepe.app");
    packageNames.add("in.org.npci.upiapp");
    packageNames.add("net.one97.paytm");
    packageNames.add("com.csam.icici.bank.imobile");
    packageNames.add("com.snapwork.hdfc");
    packageNames.add("com.enstage.wibmo.hdfc");
    packageNames.add("com.snapwork.hdfc.hindi");
    packageNames.add("com.sbi.lotusintouch");
    packageNames.add("com.upi.axispay");
    packageNames.add("com.axis.mobile");
  }

  @NonNull
  @Override
  public String getName() {
    return "UpiSuggestions";
  }

  @ReactMethod
  public void getSuggestions(String mobileNumber, String vpa, Promise promise) {

    // Keeps only the last ten characters, so "910123456789" becomes "0123456789"; shorter input is
    // used as given.
    if (mobileNumber.length() > 10) mobileNumber = mobileNumber.substring(mobileNumber.length() - 10);
    Set<String> packages = new HashSet<String>();
    for (String pack : packageNames) {
      Log.d("all", pack);
    }

    try {
      PackageManager pm = context.getPackageManager();
      List<ApplicationInfo> packList = pm.getInstalledApplications(PackageManager.GET_META_DATA);

      boolean gpaySuggested = false;
      boolean phonePeSuggested = false;
      boolean bhimAppSuggested = false;
      boolean paytmSuggested = false;
      boolean icicipaySuggested = false;
      boolean hdfcPaySuggested = false;
      WritableNativeArray arrayResults = new WritableNativeArray();

      for (int i=0; i < packList.size(); i++) {
        ApplicationInfo app = packList.get(i);
        String packageName = app.packageName;
        // Every installed name is recorded, because the vpa branch below checks apps such as
        // com.sbi.lotusintouch and com.axis.mobile, which have no flag of their own.
        packages.add(app.packageName);
        if (packageNames.contains(packageName)) {
          Log.d("added", packageName);
          switch (packageName) {
            case "com.google.android.apps.nbu.paisa.user":
              gpaySuggested = true;
              break;
            case "com.phonepe.app":
              phonePeSuggested = true;
              break;
            case "in.org.npci.upiapp":
              bhimAppSuggested = true;
              break;
            case "net.one97.paytm":
              paytmSuggested = true;
              break;
            case "com.csam.icici.bank.imobile":
              icicipaySuggested = true;
              break;
            // Any of these three package names sets the same flag.
            case "com.snapwork.hdfc":
            case "com.snapwork.hdfc.hindi":
            case "com.enstage.wibmo.hdfc":
              hdfcPaySuggested = true;
              break;
            default:
              break;
          }
        }
      }
      // Push order fixes the output order: these mobile-number handles come before any vpa-based
      // ones.
      if (phonePeSuggested) arrayResults.pushString(mobileNumber + "@ybl");
      if (bhimAppSuggested) arrayResults.pushString(mobileNumber + "@upi");
      // Each vpa handle keeps the text before the first "@". A vpa without "@" makes indexOf
      // return -1, substring throws, and the catch below rejects the promise.
      if (gpaySuggested && vpa != null) {
        // Stays true only when none of the three bank checks below matches. For example, with no
        // bank app installed and no com.sbi.lotusintouch, vpa "name@x" yields "name@okicici",
        // "name@okaxis" and "name@oksbi".
        boolean gpayMatched = true;
        if (packages.contains("com.csam.icici.bank.imobile")) {
          arrayResults.pushString(vpa.substring(0, vpa.indexOf("@")) + "@okicici");
          gpayMatched = false;
        }
        if (packages.contains("com.snapwork.hdfc.hindi") || packages.contains("com.snapwork.hdfc") || packages.contains("com.enstage.wibmo.hdfc")) {
          arrayResults.pushString(vpa.substring(0, vpa.indexOf("@")) + "@okhdfcbank");
          gpayMatched = false;
        }
        if (packages.contains("com.upi.axispay") || packages.contains("com.axis.mobile")) {
          arrayResults.pushString(vpa.substring(0, vpa.indexOf("@")) + "@okaxis");
          gpayMatched = false;
        }
        // The @oksbi handle is added whenever that app is installed, and its presence also
        // suppresses the three default handles.
        if (packages.contains("com.sbi.lotusintouch")) {
          arrayResults.pushString(vpa.substring(0, vpa.indexOf("@")) + "@oksbi");
        } else if (gpayMatched) {
          arrayResults.pushString(vpa.substring(0, vpa.indexOf("@")) + "@okicici");
          arrayResults.pushString(vpa.substring(0, vpa.indexOf("@")) + "@okaxis");
          arrayResults.pushString(vpa.substring(0, vpa.indexOf("@")) + "@oksbi");
        }
      }


      // The top-up runs only below three entries, in the fixed order paytm, icici, hdfc. For
      // example, with two entries the @paytm handle makes three and the later checks fail, while a
      // list already holding three or more gets nothing.
      if (arrayResults.size() < 3) {

        if (paytmSuggested) {
          arrayResults.pushString(mobileNumber + "@paytm");
        }
        if (arrayResults.size() < 3 && icicipaySuggested) {
          arrayResults.pushString(mobileNumber + "@icici");
        }
        if (arrayResults.size() < 3 && hdfcPaySuggested) {
          arrayResults.pushString(mobileNumber + "@hdfcbank");
        }
      }
      promise.resolve(arrayResults);

    } catch (Exception e) {
      promise.reject(e);
    }
  }
}
