/*
 * Tests My Account opened from the home menu. open gives a logged-in member a chosen balance,
 * opens the screen and waits for the amount to appear. Each test then reads the shown text and the
 * deposit controls.
 */
package com.obdaren.account;

import android.view.View;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.AllTransactionActivity;
import com.obdaren.activities.MyAccountActivity;
import com.obdaren.preference.MemberPreference;
import com.obdaren.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

import static com.obdaren.account.Ui.click;
import static com.obdaren.account.Ui.follow;
import static com.obdaren.account.Ui.fromHomeMenu;
import static org.junit.Assert.assertEquals;

/** My Account (home menu): the balance, a declined deposit, the transactions link. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    static {
        Backend.server();
    }

    private static MyAccountActivity open(double balance) {
        Store.Member me = Backend.member("cash");
        // The balance is set on the stored member before the screen asks for it, under the store
        // lock.
        synchronized (Backend.store()) {
            me.balance = balance;
        }
        MemberPreference.saveMember(RuntimeEnvironment.getApplication(), Backend.login(me));
        MyAccountActivity a = fromHomeMenu(R.id.menu_photo_album_my_account, MyAccountActivity.class).get();
        // Waiting until the amount view is visible lets the balance reply arrive before the
        // asserts read it.
        Backend.await(() -> a.findViewById(R.id.my_cash_amount).getVisibility() == View.VISIBLE);
        return a;
    }

    private static String text(MyAccountActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void balanceIsShownAndADepositIsDeclined() {
        MyAccountActivity a = open(5000);
        // 5000 is shown as the currency line, a line break, then the double's own text, 5000.0.
        assertEquals("UGX\n5000.0", text(a, R.id.my_cash_amount));

        // The payment service declines the deposit, and the app shows this in a status panel whose
        // button hides it again.
        click(a, R.id.my_cash_deposite_button);
        Backend.await(() -> a.findViewById(R.id.payment_status_parent_layout).getVisibility() == View.VISIBLE);
        assertEquals("DECLINED", text(a, R.id.payment_status_heading));
        assertEquals("The payment service declined the request.", text(a, R.id.payment_status_message));

        click(a, R.id.payment_status_button);
        assertEquals(View.GONE, a.findViewById(R.id.payment_status_parent_layout).getVisibility());
        click(a, R.id.view_all_transaction);
        follow(a, AllTransactionActivity.class);
    }

    @Test
    public void noBalanceHidesDeposit() {
        MyAccountActivity a = open(0);
        // With a zero balance the deposit button is gone and the intro says so.
        assertEquals(View.GONE, a.findViewById(R.id.my_cash_deposite_button).getVisibility());
        assertEquals("You do not have ObdaRen Cash.", text(a, R.id.my_cash_intro));
    }
}
