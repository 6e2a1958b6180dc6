package billing;

/**
 * Stand-in for the carrier's billing service, which cannot be had here. Every purchase answers
 * unpaid; only a test's own call to setPaid changes that.
 */
public final class BillingService {

    private static boolean paid;

    /** For tests only. */
    public static void setPaid(boolean answer) {
        paid = answer;
    }

    /** Asks to pay for product; true when paid. */
    public static boolean buy(String product) {
        return paid;
    }
}
