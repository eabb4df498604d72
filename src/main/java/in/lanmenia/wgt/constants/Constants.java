/*
 * Holds shared constants: notification channel settings, the server base address, payment
 * endpoints, and the key names used for shared preferences, fragment arguments, request parameters
 * and JSON fields. Keys are matched against strings stored or sent elsewhere, so renaming one
 * means values saved under the old name are no longer found.
 */
package in.lanmenia.wgt.constants;

public class Constants {

    public static final String CHANNEL_ID = "LanmeNia";
    public static final String CHANNEL_NAME = "Institute Notification";
    public static final String CHANNEL_DESCRIPTION = "institute.example";

    public final static String FIREBASE_TOKEN = "FIREBASE_TOKEN";
    /**
     * Request paths are appended directly and begin with "/", so this must not end with a slash.
     * The JVM system property erp.url points it at another server, such as the ERP stand-in on
     * 127.0.0.1 for runs and tests.
     */
    public final static String BASE_URL = System.getProperty("erp.url", "https://erp.institute.example");
    public final static String PAYU_URL = "https://secure.payu.in/_payment";
    public final static String POLICY_URL = "https://www.institute.example/privacy-policy/";
    public final static String Tag_NEXTPAYMENTDATE = "nextPaymentDate";
    public final static String TAG_TOTAL_BALANCE = "totalBalance";
    public final static String TAG_ISPARENT = "isParent";
    /**
     * Shared-preference key for the session id that the fragments append to request URLs as a
     * ;jsessionid= path parameter. If nothing was saved under it, the URL carries an empty id.
     */
    public final static String TAG_JSESSIONID = "jsessionId";
    public final static String TAG_LASTNAME = "lastName";
    public final static String TAG_ISLOGIN = "isLogin";
    public final static String TAG_FIRSTNAME = "firstName";
    /**
     * Also the preference key that DBHandler reads for the current user name.
     */
    public final static String TAG_USERNAME = "username";
    public final static String TAG_PASSWORD = "password";
    public final static String TAG_ID = "id";
    public final static String TAG_PHOTOURL = "photoUrl";
    /**
     * Used both as the fragment argument key and as the POST parameter name. The fragments read
     * the argument back with the literal "admissionId", so the two must stay equal.
     */
    public final static String TAG_ADMISSION_ID = "admissionId";
    /**
     * The attendance screen sends this as a request parameter, and the batch screen reads it as a
     * JSON field.
     */
    public final static String TAG_STARTDATE = "startDate";
    public final static String TAG_ENDDATE = "endDate";
    public final static String TAG_SUBJECT = "Subject";
    public final static String TAG_BATCH = "batch";
    public final static String TAG_FACULTY = "faculty";
    public final static String TAG_NO = "no";
    public final static String TAG_LECNAME = "lecName";
    public final static String TAG_DATE = "lecDate";
    public final static String TAG_TIME = "lecTime";
    public final static String TAG_FROMTIME = "FromTime";
    public final static String TAG_TOTIME = "toTime";
    public final static String TAG_COURSE = "course";
    public final static String TAG_BRANCH = "Branch";
    public final static String TAG_NAME = "name";
    public final static String URL_STRING = "https://sandbox.citruspay.com/YOUR_VANITY_ID";
    public static final String SUCCESS_URL = "https://www.payumoney.com/mobileapp/payumoney/success.php";
    public static final float AMOUNT = 118f;
    public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";

}
