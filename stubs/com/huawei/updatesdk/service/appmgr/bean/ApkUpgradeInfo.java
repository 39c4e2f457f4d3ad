// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/**
 * A new version's details, as the update check finds them.
 */
public class ApkUpgradeInfo implements Serializable {
}
