// Stand-in for the watch maker's share SDK: where a share goes (host package, meta-data key of its activity).
package com.brirevan.shareapi.share.interfaces;

public interface Scene extends IBundleSerialize {

    int getType();

    String getTargetClassName();

    String getPackageName();

    String getAppName();
}
