package com.lenovo.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lenovo.pay.mobile.activity.PayOverLimitActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Job 4: the over-limit page, as the charge screen opens it for a payer over the charge limit:
 * leaving it stops the charge; a registered real name lets the charge go on.
 */
public class OverLimitTest extends PayJobs {

    @Test
    public void realNameRegisteredOnThePageLetsTheChargeGoOn() throws Exception {
        signIn("13900139000", "qwe98765");
        Activity page = openPage();
        click("暂不认证");
        assertEquals(1, checkWhenClosed(page));

        page = openPage();
        type("请输入真实姓名", "张三");
        type("请输入身份证号码", "110105194912310021");
        click("提交认证");
        waitFor("the refusal", shows("实名认证失败:身份证号码错误,请重试"));
        type("请输入身份证号码", "11010519491231002X");
        click("提交认证");
        assertEquals(0, checkWhenClosed(page));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
    }

    /** The page opened for result as the charge screen opens it, with what the balance check gave. */
    private Activity openPage() throws Exception {
        Intent intent = new Intent(game, PayOverLimitActivity.class).putExtra("userName", "13900139000")
                .putExtra("userId", "10001003").putExtra("guiding", "请填写您的真实姓名和身份证号码")
                .putExtra("isVerified", "0").putExtra("realNameTip", "根据相关规定，充值前需完成实名认证")
                .putExtra("realm", appId).putExtra("showNameId", true);
        game.startActivityForResult(intent, 110);
        waitFor("the over-limit page", shows("根据相关规定，充值前需完成实名认证"));
        return top();
    }

    private int checkWhenClosed(final Activity page) throws Exception {
        waitFor("the page to close", new Callable<Boolean>() {
            public Boolean call() {
                return top() == game;
            }
        });
        return shadowOf(page).getResultIntent().getIntExtra("check", -1);
    }
}
