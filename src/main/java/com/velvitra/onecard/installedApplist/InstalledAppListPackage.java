/*
 * Registers the installed-app-list module as this React package's only native module and supplies
 * no view managers; a new module instance is made for each application context passed in.
 */
package com.velvitra.onecard.installedApplist;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class InstalledAppListPackage implements ReactPackage {

    @Override
    public List createNativeModules(ReactApplicationContext reactApplicationContext) {
        return Collections.singletonList(new InstalledAppListModule(reactApplicationContext));
    }

    @Override
    public List createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Collections.emptyList();
    }
}
