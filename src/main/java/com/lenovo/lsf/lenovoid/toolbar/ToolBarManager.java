/*
 * Process-wide singleton that owns the toolbar panel and runs its life cycle. showToolBar starts
 * AppCheckService with show set to true, then builds the panel once on the main thread, posting a
 * setup task when called from another thread. Building installs ToolBarCallback, lets it add every
 * item and then removes the items UserAuthManager2 reports as disabled. Clicks come back through
 * dispatchItemClick, which swaps an item's update icon for its normal one and refreshes the panel
 * icon once no updates remain. hideToolBar starts the service with show set to false, hides the
 * panel and clears the singleton.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.api.GameCenterType;
import com.lenovo.lsf.lenovoid.userauth.method.UserAuthManager2;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceUtil;

public class ToolBarManager {

    /**
     * volatile makes the double-checked locking in getInstance work: a thread that sees a non-null
     * instance also sees its constructed fields.
     */
    private static volatile ToolBarManager instance = null;

    private String pendingTitle;
    private ToolBarImpl toolBarPanel;
    private ToolBar.CallBack callBack;
    Context context;
    /**
     * Guards buildToolBar so items are added once per manager; a new manager after release starts
     * with it false.
     */
    private boolean toolBarCreated;
    /**
     * Handler on the context's main looper, used to move panel setup and teardown onto the main
     * thread.
     */
    private Handler mainHandler;

    /**
     * Static bridge that lets ItemClickTask reach the private handleItemClick.
     */
    static void dispatchItemClick(ToolBarManager manager, GameCenterType itemType) {
        manager.handleItemClick(itemType);
    }

    static void hidePanel(ToolBarManager manager) {
        manager.toolBarPanel.hidePopup();
    }

    private ToolBarManager(Context ctx) {
        toolBarPanel = new ToolBarImpl(ctx);
        context = ctx;
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * The context from the first call is kept; later calls return the same manager whatever
     * context they pass, until release clears the instance.
     */
    public static ToolBarManager getInstance(Context ctx) {
        if (instance == null)
            synchronized (ToolBarManager.class) {
                if (instance == null)
                    instance = new ToolBarManager(ctx);
            }
        return instance;
    }

    public void verifyPending() {
        if (TextUtils.isEmpty(pendingTitle))
            return;
    }

    public void notifyCreateToolBar() {
        if (callBack != null)
            callBack.onCreateToolBar(toolBarPanel);
    }

    public void showToolBar() {
        verifyPending();
        LogUtil.i("FloatWindowCtrl", "---ToolBarManager  start  AppCheckService ---true");
        // 启动checkservice
        Intent checkIntent = new Intent(context, AppCheckService.class);
        checkIntent.putExtra("show", true);
        // The service is started on every show, before panel setup, even when the panel was
        // already built.
        context.startService(checkIntent);
        initToolBar();
    }

    protected void initToolBar() {
        // Panel views are built only on the main thread; from any other thread the setup is
        // posted, and this call returns without building.
        if (Looper.myLooper() != context.getMainLooper()) {
            mainHandler.post(new ToolBarSetupTask(this));
            return;
        }

        if (!toolBarCreated) {
            buildToolBar();
            toolBarCreated = true;
        }
    }

    public void hideToolBar() {
        // 通知checkservice隐藏
        Intent checkIntent = new Intent(context, AppCheckService.class);
        checkIntent.putExtra("show", false);
        context.startService(checkIntent);
        release();
    }

    protected void release() {
        if (toolBarPanel != null)
            toolBarPanel.hidePopup();
        // hidePopup runs on the calling thread, while the teardown task is posted only when the
        // caller is off the main thread.
        if ((toolBarPanel != null) && (Looper.myLooper() != context.getMainLooper()))
            mainHandler.post(
                    new ToolBarTeardownTask(this));
        // After this, the next getInstance builds a new manager and panel; references held
        // elsewhere still point to this one.
        if (instance != null)
            instance = null;
    }

    public void setCallBack(ToolBar.CallBack callBack) {
        this.callBack = callBack;
    }

    private void handleItemClick(GameCenterType itemType) {
        LogUtil.i("FloatWindowCtrl", "=setToolBarStatus 被点击时图片更新=====");
        try {
            // A null itemType would throw here and be caught below; ItemClickTask calls this only
            // with a non-null type.
            switch (itemType) {
                case GIFTPACKAGE:
                    // While an update is pending for the clicked item, its icon goes back to the
                    // normal one; the update flag itself is not cleared here.
                    if (UserAuthManager2.getInstance().hasUpdate(GameCenterType.GIFTPACKAGE)) {
                        // This name-based id and ToolbarResources.getGiftId in ToolBarCallback
                        // must give the same value, or the icon swap will not reach the gift
                        // buttons.
                        int giftId = ResourceUtil.getId(context, "com_lenovo_toolbar_id_gift");
                        toolBarPanel.setItemIcon(giftId, ToolbarResources.getGiftIcon(context));
                    }
                    break;
                case FORUM:
                    if (UserAuthManager2.getInstance().hasUpdate(GameCenterType.FORUM)) {
                        int forumId = ResourceUtil.getId(context, "com_lenovo_toolbar_id_forum");
                        toolBarPanel.setItemIcon(forumId, ToolbarResources.getForumIcon(context));
                    }
                    break;
                case STRATEGY:
                    if (UserAuthManager2.getInstance().hasUpdate(GameCenterType.STRATEGY)) {
                        int strategyId = ResourceUtil.getId(context, "com_lenovo_toolbar_id_strategy");
                        toolBarPanel.setItemIcon(strategyId, ToolbarResources.getStrategyIcon(context));
                    }
                    break;
                case VIP:
                    if (UserAuthManager2.getInstance().hasUpdate(GameCenterType.VIP)) {
                        int vipId = ResourceUtil.getId(context, "com_lenovo_toolbar_id_vip");
                        toolBarPanel.setItemIcon(vipId, ToolbarResources.getVipIcon(context));
                    }
                    break;
                case MINE:
                    if (UserAuthManager2.getInstance().hasUpdate(GameCenterType.MINE)) {
                        int mineId = ResourceUtil.getId(context, "com_lenovo_toolbar_id_mine");
                        toolBarPanel.setItemIcon(mineId, ToolbarResources.getMineIcon(context));
                    }
                    break;
                default:
                    break;
            }
            // Once no item has a pending update, the panel's own icon is refreshed too.
            if (!UserAuthManager2.getInstance().hasPendingUpdates()) {
                toolBarPanel.updateIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildToolBar() {
        try{
            // Order matters here: the callback is installed, then notifyCreateToolBar creates the
            // items, then disabled ones are removed by id. Removing before creating would find
            // nothing to remove.
            setCallBack(new ToolBarCallback(this));
            notifyCreateToolBar();
            int forumId = ResourceUtil.getId(context, "com_lenovo_toolbar_id_forum");
            int strategyId = ResourceUtil.getId(context, "com_lenovo_toolbar_id_strategy");
            int giftId = ResourceUtil.getId(context, "com_lenovo_toolbar_id_gift");
            int vipId = ResourceUtil.getId(context, "com_lenovo_toolbar_id_vip");
            int mineId = ResourceUtil.getId(context, "com_lenovo_toolbar_id_mine");

            if (!UserAuthManager2.getInstance().isItemEnabled(GameCenterType.FORUM)) {
                toolBarPanel.removeItem(forumId);
            }
            if (!UserAuthManager2.getInstance().isItemEnabled(GameCenterType.STRATEGY)) {
                toolBarPanel.removeItem(strategyId);
            }

            if (!UserAuthManager2.getInstance().isItemEnabled(GameCenterType.GIFTPACKAGE)) {
                toolBarPanel.removeItem(giftId);
            }

            if (!UserAuthManager2.getInstance().isItemEnabled(GameCenterType.VIP)) {
                toolBarPanel.removeItem(vipId);
            }

            if (!UserAuthManager2.getInstance().isItemEnabled(GameCenterType.MINE)) {
                toolBarPanel.removeItem(mineId);
            }

            LogUtil.i("FloatWindowCtrl", "=gameToolBar.size()=====" + toolBarPanel.getItemCount());
            // itemsChanged runs only when at least one item remains after the removals.
            if (toolBarPanel.getItemCount() > 0) {
                toolBarPanel.itemsChanged();
            }
        }catch (Exception e){
            // Any build failure is printed and swallowed, and toolBarCreated is still set by the
            // caller, so the build is not retried.
            e.printStackTrace();
        }
    }
}
