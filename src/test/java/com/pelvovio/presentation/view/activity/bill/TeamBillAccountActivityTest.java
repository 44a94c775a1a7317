/*
 * Adds bills through the account screen's two buttons and the add screen each one opens. It then
 * checks the balance and list on the account screen and the amounts stored on the server in cents.
 * addBill waits for the add screen to finish before returning, so bills are added one after
 * another.
 */
package com.pelvovio.presentation.view.activity.bill;

import android.app.Activity;
import android.widget.ListView;

import com.pelvovio.R;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Team bills: an income and an expense are added; the balance is the income less the expense. */
@RunWith(RobolectricTestRunner.class)
public class TeamBillAccountActivityTest extends PelvovioScreenTest {

    private void addBill(Activity account, int button, String fee) throws Exception {
        click(account, button);
        final AddBillActivity add = openStarted();
        type(add, R.id.FeeView, fee);
        click(add, R.id.TV_Right);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
    }

    @Test
    public void anIncomeAndAnExpenseMakeTheBalanceAndTheList() throws Exception {
        PBNavigator.getInstance().goTeamAccountActivity(caller(), "t2001");
        final TeamBillAccountActivity account = openStarted();
        addBill(account, R.id.AddBillInBTN, "120.5");
        addBill(account, R.id.AddBillOutBTN, "20");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 120.5 in, less 20 out, gives 100.50, shown with two decimals. The list must also
                // hold both bills.
                return "100.50".equals(text(account, R.id.BalanceView))
                        && ((ListView) account.findViewById(R.id.ListView)).getAdapter().getCount() >= 2;
            }
        });
        // The expense is stored as type 1 with a negative amount in cents, so 20 becomes -2000.
        assertEquals(-2000L, server.db.first("bills", b -> b.getInt("type", 0) == 1).getLong("amount", 0));
        assertEquals("场地费", server.db.first("bills", b -> b.getInt("type", 0) == 1).getString("category"));
    }

    @Test
    public void aFeeIsSentToTheCentAndABareDotIsRefused() throws Exception {
        PBNavigator.getInstance().goTeamAccountActivity(caller(), "t2001");
        TeamBillAccountActivity account = openStarted();
        click(account, R.id.AddBillInBTN);
        AddBillActivity add = openStarted();
        // A lone dot is no amount, so the add screen refuses it with a toast. The bill added after
        // that is the first one stored: 19.99 becomes 1999 cents.
        type(add, R.id.FeeView, ".");
        click(add, R.id.TV_Right);
        waitForToast("金额格式无效");
        addBill(account, R.id.AddBillInBTN, "19.99");
        assertEquals(1999L, server.db.first("bills", b -> true).getLong("amount", 0));
    }
}
