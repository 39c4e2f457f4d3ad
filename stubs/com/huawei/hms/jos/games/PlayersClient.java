// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerRoleInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

public class PlayersClient {
    /** The status of a call that needs a signed-in account when there is none. */
    public static final int NOT_SIGNED_IN = 4;
    /** The roles saved, in memory. */
    public static final List<PlayerRoleInfo> SAVED_ROLES = new ArrayList<>();

    public Task<Player> getGamePlayer() {
        if (AccountAuthManager.sSignedInAccount == null) {
            return Task.failure(new ApiException(new Status(NOT_SIGNED_IN)));
        }
        return Task.success(new Player(AccountAuthManager.sSignedInAccount.getOpenId()));
    }

    public Task<Void> savePlayerRole(PlayerRoleInfo info) {
        SAVED_ROLES.add(info);
        return Task.success(null);
    }
}
