/*
 * Keeps one shared instance holding the game-centre links of the signed-in user for the floating
 * toolbar. showToolBar fetches the links on its own thread, using the app's ticket, and swaps them
 * in. The query methods read those links, and executeCommand opens one and clears its "new" mark.
 * init must set the app id first, because both the ticket request and the link request use it.
 * Every access to links holds the instance lock, while network calls and page opening stay outside
 * that lock.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.content.Context;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.api.GameCenterInfo;
import com.lenovo.lsf.lenovoid.api.GameCenterType;
import com.lenovo.lsf.lenovoid.api.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.toolbar.ToolBarManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Game-centre state of the floating toolbar (its links and "new" marks) and the listener of the
 * sign-in in progress.
 */
public class UserAuthManager2 {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static UserAuthManager2 instance;

    /**
     * Public, and overwritten by both init and setAuthenListener. executeCommand uses whichever
     * context was set last, both to open pages and to hide the toolbar.
     */
    public Context context;
    private String appId;
    private OnAuthenListener authenListener;
    /**
     * Guarded by the instance lock. showToolBar replaces the whole list, and resetState empties
     * it.
     */
    private final List<GameCenterInfo> links = new ArrayList<GameCenterInfo>();

    private UserAuthManager2() {
    }

    public static synchronized UserAuthManager2 getInstance() {
        if (instance == null) {
            instance = new UserAuthManager2();
        }
        return instance;
    }

    public synchronized void init(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public synchronized void setAuthenListener(Context context, OnAuthenListener listener) {
        this.context = context;
        this.authenListener = listener;
    }

    /**
     * Forgets the links of the previous user; called before each sign-in fetches its tickets.
     */
    public synchronized void resetState() {
        links.clear();
    }

    /**
     * Linear scan that returns the first entry of the given type. Callers hold the instance lock.
     */
    private GameCenterInfo find(GameCenterType type) {
        for (int i = 0; i < links.size(); i++) {
            if (links.get(i).getType() == type) {
                return links.get(i);
            }
        }
        return null;
    }

    public synchronized boolean hasUpdate(GameCenterType type) {
        GameCenterInfo info = find(type);
        return info != null && info.isNew();
    }

    public synchronized boolean hasUpdate() {
        for (int i = 0; i < links.size(); i++) {
            if (links.get(i).isNew()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same result as hasUpdate(), which takes the lock for this call.
     */
    public boolean hasPendingUpdates() {
        return hasUpdate();
    }

    public synchronized boolean isItemEnabled(GameCenterType type) {
        GameCenterInfo info = find(type);
        // An item is enabled only when it exists and has a non-empty URL. For example, an entry
        // whose url is "" stays disabled.
        return info != null && info.getUrl() != null && info.getUrl().length() > 0;
    }

    /**
     * Opens the item's page and clears its "new" mark.
     */
    public void executeCommand(UserAuthCommand command) {
        GameCenterType type = null;
        switch (command) {
            case COMMAND_GIFT:
                type = GameCenterType.GIFTPACKAGE;
                break;
            case COMMAND_FORUM:
                type = GameCenterType.FORUM;
                break;
            case COMMAND_STRATEGY:
                type = GameCenterType.STRATEGY;
                break;
            case COMMAND_VIP:
                type = GameCenterType.VIP;
                break;
            case COMMAND_MINE:
                type = GameCenterType.MINE;
                break;
            // Close only hides the toolbar, and returns before any link lookup.
            case COMMAND_CLOSE:
                ToolBarManager.getInstance(context).hideToolBar();
                return;
            default:
                LogUtil.d("UserAuthManager2", "command " + command + " for " + appId);
                return;
        }
        String url;
        // The lookup and the clearing of the mark happen under the lock. The page opens after the
        // lock is released.
        synchronized (this) {
            GameCenterInfo info = find(type);
            // The command is ignored when there is no link of that type or no context has been
            // set.
            if (info == null || context == null) {
                return;
            }
            info.setNew(false);
            url = info.getUrl();
        }
        Utility.startMineWebView(context, url);
    }

    /**
     * After sign-in: asks the game centre which toolbar items the signed-in user has, with the
     * app's ticket, and puts the toolbar up when it lists any. Runs on its own thread.
     */
    public void showToolBar(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This blocking ticket request is why the work runs on its own thread. A null or
                // failed ticket leaves the current links as they are.
                String st = LenovoIDApi.getStData(context, appId);
                if (st == null || Utility.isFailed(st)) {
                    LogUtil.d("UserAuthManager2", "no ticket for the toolbar: " + st);
                    return;
                }
                List<GameCenterInfo> found = new ArrayList<GameCenterInfo>();
                // The server call fills found. If it returns false, links and the toolbar are left
                // unchanged.
                if (!LenovoIdServerApi.checkGameCenterAppLink(context, appId,
                        context.getPackageName(), found, st, LenovoIDApi.getAccountId(context))) {
                    return;
                }
                // Locks the outer instance, the same lock the synchronized methods use, so readers
                // never see a list that is only half replaced.
                synchronized (UserAuthManager2.this) {
                    links.clear();
                    links.addAll(found);
                }
                ToolBarManager.getInstance(context).showToolBar();
            }
        }).start();
    }
}
