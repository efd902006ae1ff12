/*
 * Holds the server base URL, the page names and the request-body templates used to call it. Each
 * query is a String.format template whose %s placeholders must be filled in the order the fields
 * appear. Values are inserted as given, with no URL encoding here.
 */
package photo.grid.editor.common;

public class ApiConstants {

    /**
     * A full endpoint is baseUrl followed by one page name, such as baseUrl + loginPage.
     */
    public static String
            baseUrl = "https://www.service.example/projects/photo_college_maker/api/",
            adsAccountPage = "ads_account.php",
            registrationPage = "registration.php",
            loginPage = "login.php",
            earningCountPage = "earning_count.php",
            adsLimitPage = "ads_limit.php",
            operationPage = "operation.php",
            rechargeRequestPage = "recharge_request.php",
            rechargeHistoryPage = "recharge_history.php";

    public static String
            defaultTag = "Alex",
            applicationListPage = "application_list.php",
            loginParam = "login",
            mobileParam = "mobile",
            mobileQuery = mobileParam + "=%s";
    ;

    /*Registration*/

    public static String
            nameField = "txtname",
            numberField = "txtnumber",
            photoField = "photo",
            passField = "txtpass",
            modelField = "modelno",
            refNumberField = "ref_number_from",
            mobileField = "mobile",
            uniqueField = "unique",
            androidIdField = "androidid";

    /**
     * Takes nine arguments in this order: name, number, photo, password, model, referrer number,
     * mobile, unique, then Android ID.
     */
    public static String registrationQuery = nameField + "=%s&" + numberField + "=%s&" + photoField + "=%s&" + passField + "=%s&" + modelField + "=%s&" + refNumberField + "=%s&" + mobileField + "=%s&" + uniqueField + "=%s&" + androidIdField + "=%s";

    /*Login*/
    public static String
            userContactField = "usercontact",
            userPasswordField = "userpassword",
            imeiField = "imei",
            deviceIdField = "device_id";

    /**
     * Takes seven arguments. It reuses modelField, mobileParam and androidIdField, so those
     * parameter names match the registration body.
     */
    public static String loginQuery = userContactField + "=%s&" + userPasswordField + "=%s&" + modelField + "=%s&" + mobileParam + "=%s&" + imeiField + "=%s&" + deviceIdField + "=%s&" + androidIdField + "=%s";

    public static String
            skeyField = "skey",
            skeyQuery = skeyField + "=%s";

    /**
     * skeyParam has the same text as skeyField, so either name yields "skey" in a query.
     */
    public static String
            userIdField = "userid",
            skeyParam = "skey",
            userSkeyQuery = userIdField + "=%s&" + skeyParam + "=%s";

    public static String
            addsIdField = "adds_id",
            addsTypeField = "adds_type",
            userIdParam = "user_id";

    /**
     * Takes four arguments: ad id, ad type, user id and session key, in that order.
     */
    public static String adsClickQuery = addsIdField + "=%s&" + addsTypeField + "=%s&" + userIdParam + "=%s&" + skeyParam + "=%s";

    public static String
            settingIdField = "setting_id",
            adsIdField = "ads_id",
            statusField = "status",
            nameParam = "name",
            installField = "install";

    /**
     * Takes seven arguments, ending with the session key like the other authenticated queries.
     */
    public static String installQuery = userIdField + "=%s&" + settingIdField + "=%s&" + adsIdField + "=%s&" + statusField + "=%s&" + nameParam + "=%s&" + installField + "=%s&" + skeyParam + "=%s";

    public static String
            methodField = "method",
            contactField = "contact",
            amountField = "amount";

    public static String rechargeQuery = userIdField + "=%s&" + methodField + "=%s&" + contactField + "=%s&" + amountField + "=%s&" + skeyParam + "=%s";

    /**
     * Produces the same text as userSkeyQuery, for example "userid=5&skey=abc" from ("5", "abc").
     */
    public static String accountQuery = userIdField + "=%s&" + skeyParam + "=%s";

    /**
     * String.format(sessionQuery, "abc") gives "skey=abc".
     */
    public static String sessionQuery = skeyParam + "=%s";

}
