/*
 * Exercises the recharge screen, ZhifuActivity, opened from the personal tab through
 * PersonalTabRun, which also supplies await and param for reading what the app sent to the
 * backend. Each test picks a pay method, waits for the status line to settle and checks the user's
 * money stays at 600000. tearDown resets the static WeChat-installed flag and the static Alipay
 * result so neither carries into the next test, then stops the run.
 */
package com.ixvavel.sixninexiu.pay;

import static com.ixvavel.sixninexiu.fragment.PersonalTabRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.common.util.Base64Util;
import com.ixvavel.sixninexiu.fragment.PersonalTabRun;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 我的 → 账户余额 → 充值: an order is made and stays unpaid; payment results are checked. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    private PersonalTabRun run;
    private ZhifuActivity recharge;

    @Before
    public void openRecharge() throws Exception {
        run = new PersonalTabRun();
        // Opens ZhifuActivity from the rl_account_wealth row of the run's main screen.
        recharge = run.open(run.main, R.id.rl_account_wealth, ZhifuActivity.class);
    }

    @After
    public void tearDown() {
        WXAPIFactory.setWXAppInstalled(false, 0);
        PayTask.setResult(null);
        run.stop();
    }

    private String status() {
        return ((TextView) recharge.findViewById(R.id.zhifu_status)).getText().toString();
    }

    @Test
    public void rechargeOrderEndsNotPaidWithItsMessage() throws Exception {
        assertEquals("账户余额：600000九币", ((TextView) recharge.findViewById(R.id.zhifu_balance)).getText().toString());
        // The amount is picked before the pay method, so the created order carries amount 50.
        recharge.findViewById(R.id.zhifu_amount_50).performClick();
        recharge.findViewById(R.id.zhifu_wechat_pay).performClick();
        // The order is still created, as the createorder params below show, before the WeChat
        // message marks it unpaid.
        await(() -> status().endsWith("订单未支付"));
        assertEquals("未安装微信或微信版本过低，订单未支付", status());
        assertEquals("50", run.param("/mobile/pay/createorder", "amount"));
        assertEquals("wxpay", run.param("/mobile/pay/createorder", "type"));
        assertEquals(600000, NineShowApplication.mUserBase.getMoney());
    }

    /** WeChat present (a test's own setting): the request goes out, no result comes, the order stays unpaid. */
    @Test
    public void weChatPayPathAnswersNotPaid() throws Exception {
        // Reports WeChat as installed, so the flow gets past the install check and sends the pay
        // request.
        WXAPIFactory.setWXAppInstalled(true, 0x22000001);
        recharge.findViewById(R.id.zhifu_wechat_pay).performClick();
        await(() -> "等待支付结果...".equals(status()));
        // Advances the looper one check interval per round, for at most two rounds beyond
        // MAX_CHECK_COUNT, stopping as soon as the status ends in 订单未支付.
        for (int i = 0; i < OrderApi.MAX_CHECK_COUNT + 2 && !status().endsWith("订单未支付"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OrderApi.CHECK_INTERVAL_MS));
            Thread.sleep(50);
        }
        assertEquals("支付未完成，订单未支付", status());
        // A non-empty orderid shows that at least one order check reached the backend.
        assertTrue(run.param("/mobile/pay/checkorder", "orderid").length() > 0);
        assertEquals(600000, NineShowApplication.mUserBase.getMoney());
    }

    /** Alipay: an order is made; neither the cancel nor a "9000" result signed by no key the code holds is paid. */
    @Test
    public void alipayOrderEndsNotPaid() throws Exception {
        recharge.findViewById(R.id.zhifu_alipay).performClick();
        await(() -> status().endsWith("订单未支付"));
        assertEquals("alipay", run.param("/mobile/pay/createorder", "type"));
        // From here PayTask returns status 9000 with an RSA sign the code cannot verify; the
        // second click must still end unpaid.
        PayTask.setResult("resultStatus={9000};memo={};result={success=\"true\"&sign_type=\"RSA\"&sign=\""
                + Base64Util.encode(new byte[128]) + "\"}");
        recharge.findViewById(R.id.zhifu_alipay).performClick();
        await(() -> status().endsWith("订单未支付"));
        assertEquals("支付未完成，订单未支付", status());
        assertEquals(600000, NineShowApplication.mUserBase.getMoney());
    }

    /** No key is made here: a result signed by anyone but the key the code holds never counts as paid. */
    @Test
    public void alipayResultCountsOnlyWithAVerifiedSignature() {
        String content = "partner=\"2088000000000000\"&out_trade_no=\"1\"&total_fee=\"50\"&success=\"true\"";
        String forged = "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + Base64Util.encode(new byte[128]) + "\"}";
        // Switching sign_type to MD5 must not turn the same forged content into success either.
        assertNotEquals(AliPayResultChecker.RESULT_SUCCESS, new AliPayResultChecker(forged).parseResult());
        String notRsa = forged.replace("sign_type=\"RSA\"", "sign_type=\"MD5\"");
        assertNotEquals(AliPayResultChecker.RESULT_SUCCESS, new AliPayResultChecker(notRsa).parseResult());
        // A bare status with no result part still parses and counts as failed.
        assertEquals(AliPayResultChecker.RESULT_FAILED, new AliPayResultChecker("resultStatus={6001}").parseResult());
    }
}
