/*
 * Registers the payment-authentication module as this React package's only native module and
 * supplies no view managers; a new instance is made for each application context.
 */
package com.velvitra.onecard.oneacs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class OneAcsPackage implements ReactPackage {

  @Override
  public List createNativeModules(ReactApplicationContext reactApplicationContext) {
    return Collections.singletonList(new OneAcsModule(reactApplicationContext));
  }

  @Override
  public List createViewManagers(ReactApplicationContext reactApplicationContext) {
    return Collections.emptyList();
  }
}
