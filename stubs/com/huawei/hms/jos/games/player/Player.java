// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.jos.games.player;

public class Player {
    private final String mOpenId;

    public Player(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }
}
