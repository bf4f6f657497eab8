/*
 * A plain stand-in for the billing/payment service behind the app's backend, which is not rebuilt
 * (part of the small replacement for a server that cannot be had). It moves no money: a mobile-money
 * deposit is always declined, and a payment is declined unless test code has set testPaid.
 */
package stubserver;

import com.google.gson.JsonObject;

public class Billing {

    /** Set only from test code: payments (not deposits) are then reported as paid. */
    public static volatile boolean testPaid;

    /** The billing service's declined answer (StatusCode "-2"). */
    public static JsonObject declined() {
        JsonObject o = new JsonObject();
        o.addProperty("StatusCode", "-2");
        o.addProperty("Status", "DECLINED");
        o.addProperty("StatusMessage", "The payment service declined the request.");
        return o;
    }

    /** A mobile-money deposit: always declined. */
    public static JsonObject deposit(Store.Member m) {
        return declined();
    }

    /** A payment of amount: declined, or paid (StatusCode "0") when testPaid is set. */
    public static JsonObject pay(Store.Member m, double amount) {
        if (!testPaid) return declined();
        JsonObject o = new JsonObject();
        o.addProperty("StatusCode", "0");
        o.addProperty("Status", "SUCCESS");
        o.addProperty("StatusMessage", "Paid " + amount);
        o.addProperty("TransactionStatus", "SUCCESS");
        o.addProperty("custom_message", "Payment successful.");
        return o;
    }
}
