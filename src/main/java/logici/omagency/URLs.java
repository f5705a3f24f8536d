/*
 * Holds the REST endpoint addresses as string constants. Most are full URLs built on ROOT_URL.
 * URL_PENDING_TOKENS, URL_DETAILS, URL_TOKEN, URL_COMPLETE_ORDER, URL_NEW_NOZZLE and URL_POPULATE
 * are bare routes, so their users must prepend a base such as ROOT_URL or ROOT_OFFLINE_URL.
 */
package logici.omagency;

public class URLs {
    /**
     * Every absolute constant below concatenates this base. It ends with a slash because the
     * routes begin with "index.php", so changing it moves all of them.
     */
    public static final String ROOT_URL = "https://fuelstation.example/";

    /**
     * A plain-http address on a private network; no constant in this class is built from it.
     */
    public static final String ROOT_OFFLINE_URL = "http://192.168.1.100/iocl/";

    public static final String URL_Credits_CLEAR = ROOT_URL + "index.php?route=restapi/account/profile/clearcredits";

    public static final String URL_LOGIN = ROOT_URL + "index.php?route=restapi/account/login";

    public static final String URL_PENDING_TOKENS = "index.php?route=restapi/token/gettokens/pending";

    public static final String URL_ALL_TOKENS = ROOT_URL + "index.php?route=restapi/token/gettokens/all";

    public static final String URL_DETAILS = "index.php?route=restapi/token/loaddata";

    public static final String URL_TOKEN = "index.php?route=restapi/token/generate";

    public static final String URL_COMPLETE_ORDER ="index.php?route=restapi/token/updatetoken";

    public static final String URL_PAYMENT_METHOD = ROOT_URL + "index.php?route=restapi/account/profile/getCreditPaymentMethod";

    public static final String URL_REFUND_LIST = ROOT_URL + "index.php?route=restapi/token/refunds/get";

    public static final String URL_COMPLETE_REFUND = ROOT_URL + "index.php?route=restapi/token/refunds/update";

    public static final String URL_NEW_NOZZLE = "index.php?route=restapi/token/getnozzles";

    public static final String URL_POPULATE = "index.php?route=restapi/token/tokenclosers";

    public static final String URL_GET_VEHICLES = ROOT_URL + "index.php?route=restapi/account/profile/getvehicles";

    public static final String URL_ADD_MONEY =ROOT_URL + "index.php?route=restapi/account/addwallet";

    public static final String URL_GET_Credits = ROOT_URL + "index.php?route=restapi/account/profile/getcredits";

    public static final String URL_UPDATE_TOKEN = ROOT_URL + "index.php?route=restapi/account/updatetoken";

    public static final String URL_REFUND_Payments = ROOT_URL + "index.php?route=restapi/token/refunds/paymentmethods";

    public static final String URL_CUSTOMER_REGISTER = ROOT_URL + "index.php?route=restapi/account/registercustomer";

}
