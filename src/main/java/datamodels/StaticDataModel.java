/*
 * Holds process-wide constants and mutable static settings shared by the payment screens: live and
 * test base addresses, transaction session timing, request codes, the status strings reported when
 * a transaction ends, payment option keys, and static slots that each hold one payment activity
 * instance. Because every field is static, a value written by one screen is seen by every other
 * class for the life of the process.
 */
package datamodels;

import android.view.MenuItem;

import com.mellalix.payment.kit.PWECouponsActivity;
import com.mellalix.payment.kit.PWECouponsDetailActivity;
import com.mellalix.payment.kit.PWECreditCardActivity;
import com.mellalix.payment.kit.PWEDebitAtmPin;
import com.mellalix.payment.kit.PWEDebitCardActivity;
import com.mellalix.payment.kit.PWENetBankingActivity;
import com.mellalix.payment.kit.PWEPaymentOptionActivity;
import com.mellalix.payment.kit.PWEProcessPaymentActivity;
import com.mellalix.payment.kit.PWEUpiActivity;
import com.mellalix.payment.kit.PWEWalletActivity;
import com.mellalix.payment.kit.SavedCardActivity;

/*
This is the static data model holds the constants and static variables used in application.
*/
public class StaticDataModel {

    /**
     * Mode flag kept as a plain string; the live and test base addresses follow as separate pairs.
     */
    public static String PAY_MODE = "test";

    public static String REST_BASE_URL = "https://pay.mellalix.in";

    public static String IMAGES_BASE_URL ="https://pay.mellalix.in";

    public static String IMAGES_BASE_URL_TEST = "https://testpay.mellalix.in";

    public static String REST_BASE_URL_TEST = "https://testpay.mellalix.in";

    /**
     * Flags and counters of this kind start at 0 and change only when other classes assign them.
     */
    public static int PAY_ACTIVITY_STACK_TOP = 0;

    public static int IS_SESSION_TIMEOUT_EXPIRED = 0;

    public static int IS_APP_MINIMIZE = 0;

    /**
     * Remaining minutes and seconds start at 14 and 60, which together equal the 15 defined
     * minutes below.
     */
    public static int TXN_SESSION_REM_MINUTES = 14;

    /**
     * Declared long so the interval product below is computed in long arithmetic.
     */
    public static long TXN_SESSION_DEFINED_MINUTES = 15;

    public static int TXN_SESSION_REM_SECONDS = 60;

    /**
     * Height is in density-independent pixels, not raw pixels.
     */
    public static int KEYBOARD_SETTING_HEIGHT_DP = 400;

    /**
     * Evaluated once when the class is initialized: (15 * 60 * 1000) / 100 = 9000 ms, so one
     * hundred steps span the whole 15-minute session. Assigning TXN_SESSION_DEFINED_MINUTES later
     * does not recompute this value.
     */
    public static long TXN_SESSION_PROGRESS_INTERVAL = (TXN_SESSION_DEFINED_MINUTES * 60 * 1000) / 100;

    public static int txnSessionStartFlag = 0;

    public static String public_key_for_rsa = "";

    public static String private_key_for_rsa = "";

    /**
     * One static slot per payment screen type; each is null until assigned and holds at most one
     * instance at a time.
     */
    public static PWEWalletActivity topActivityWallet;

    public static PWECreditCardActivity topActivityCC;

    public static PWEDebitCardActivity topActivityDC;

    public static PWEDebitAtmPin topActivityDebAtm;

    public static SavedCardActivity topActivitySC;

    public static PWEProcessPaymentActivity topActivityProcPay;

    public static PWEPaymentOptionActivity topActivityPayOpt;

    public static PWENetBankingActivity topActivityNB;

    public static PWEUpiActivity topActivityUPI;

    public static PWECouponsActivity topActivityCoup;

    public static PWECouponsDetailActivity topActivityCoupDet;

    /**
     * The distinct request codes 100, 101 and 102 let a result callback tell which launched screen
     * returned.
     */
    public final static int PWE_REQUEST_CODE = 100;

    public final static int COUPON_VIEW_REQUEST_CODE = 101;

    public final static int TXN_REM_TIME_REQUEST_CODE = 102;

    /**
     * The stop code for the remaining-time timer is 0, while the progress stop code is 105.
     */
    public final static int TXN_STOP_REM_TIMER_CODE = 0;

    public final static int TXN_STOP_PROGRESS_CODE = 105;

    /**
     * Status strings passed back as results; because they are Strings, compare them with equals
     * rather than ==.
     */
    public final static String TXN_FAILED_CODE = "payment_failed";

    public final static String TXN_USER_FAILED_CODE = "user_failed";

    public final static String TXN_BACKPRESSED_CODE = "back_pressed";

    public final static String TXN_USERCANCELLED_CODE = "user_cancelled";

    public final static String TXN_ERROR_RETRY_FAILED_CODE = "retry_fail_error";

    public final static String TXN_ERROR_SERVER_ERROR_CODE = "error_server_error";

    public final static String TXN_ERROR_NO_RETRY_CODE = "error_noretry";

    public final static String TXN_SUCCESS_CODE = "payment_successfull";

    public final static String TXN_SESSION_EXPIRED_CODE = "session_expired";

    public final static String TXN_SESSION_CANCELLED_CODE_TRUE = "session_expired_cancell_true";

    public final static String TXN_SESSION_CANCELLED_CODE_FALSE = "session_expired_cancell_false";

    public final static String TXN_DROPPED_CODE = "dropped";

    public final static String TXN_ERROR_TXN_NOT_ALLOWED_CODE = "trxn_not_allowed";

    public final static String TXN_BANK_BACK_PRESSED_CODE = "bank_back_pressed";

    public final static String TXN_INVALID_INPUT_DATA_CODE = "invalid_input_data";

    public final static String TXN_TIMEOUT_CODE = "txn_session_timeout";

    public final static String TXN_SESSION_STARTED_CODE = "session_started";

    /**
     * Keys naming the seven payment options.
     */
    public final static String PAYOPT_SAVED_CARD_CODE = "saved_card";

    public final static String PAYOPT_CREDITCARD_CODE = "credit_card";

    public final static String PAYOPT_DEBITCARD_CODE = "debit_card";

    public final static String PAYOPT_DEBIT_ATM_CODE = "debit_atm";

    public final static String PAYOPT_WALLET_CODE = "wallet_card";

    public final static String PAYOPT_NETBANK_CODE = "net_bank";

    public final static String PAYOPT_UPI_CODE = "upi";

    /**
     * Menu item shared across screens; null until some class sets it.
     */
    public static MenuItem sessionBadge;

}
