/*
 * Holds the address strings that the app's network code uses, all as static final String values. A
 * few base prefixes are built first and most endpoints are formed by appending a path to one of
 * them, so editing a base moves every endpoint derived from it. Other entries are complete literal
 * addresses that no base affects. Many endpoints come in a plain form under BASE_URL and a
 * prefixed ENCRYPT_ form under ENCRYPT_BASE_URL. Because every value is a constant expression, the
 * Java compiler copies it into the classes that read it, so after a change those classes must be
 * recompiled too.
 */
package com.pelbeza.onesutherland.networkutils;

public class UrlConstants {

    // Base Url's
    private static final String BASE_URL = "https://transport.company.example/oneapp/api/";

    /**
     * Nested under BASE_URL, and both end with a slash so appended names need no separator. For
     * example, UPDATE_ADDRESS becomes BASE_URL + "OneCoEncryptAPIController/" +
     * "UpdateAddressDetails". Dropping either trailing slash would fuse the path segments.
     */
    private static final String ENCRYPT_BASE_URL = BASE_URL + "OneCoEncryptAPIController/";
    /**
     * Each of these private bases serves only the constants below that append to it, and each ends
     * with a slash for the same reason as ENCRYPT_BASE_URL.
     */
    private static final String BASE_BILL_ENTRY_URL = "https://CPBillEntryAPI.company.example/api/";
    private static final String BASE_COMPONENT_URL = "https://CPComponentAPI.company.example/api/";
    private static final String BASE_EMPLOYEE_URL = "https://CPEmployeeAPI.company.example/api/";
    /**
     * Public, unlike the other bases, so code outside this class can append its own path. The tax
     * constants near the end are built from it.
     */
    public static final String BASE_INCOME_TAX_URL = "https://taxapi.company.example/api/TaxDeclaration/";

    // ICP
    public static final String ICP_EMPLOYEE_LEVEL = "https://transport.company.example/oneappservices/ImagePath/doc/icp_job_code.txt";

    // Login
    public static final String LOGIN_URL = BASE_URL + "NotificationAPI/LoginAuthNew";

    /**
     * Resolves under BASE_COMPONENT_URL, the same base as the declaration constants further down.
     */
    public static final String CAR_DETAIL = BASE_COMPONENT_URL + "Component/CarDetail";

    /**
     * A complete literal whose query string is already attached, so callers must not append
     * another "?".
     */
    public static final String GET_TALEO = "https://tenant.taleo.example/enterprise/soap?ServiceName=FindService&wsdl";

    /**
     * These update and view endpoints exist only in the encrypt form; no plain variant is defined
     * here.
     */
    public static final String UPDATE_ADDRESS = ENCRYPT_BASE_URL + "UpdateAddressDetails";

    public static final String UPDATE_PHONE_NUMBER = ENCRYPT_BASE_URL + "UpdatePhoneNO";

    public static final String UPDATE_EMAIL = ENCRYPT_BASE_URL + "UpdateEmailAddress";

    public static final String VIEW_EMP_DETAILS = ENCRYPT_BASE_URL + "ViewEmployee";

    public static final String FEEDBACK = ENCRYPT_BASE_URL + "SaveFeedBackDetails";

    // Banner generate
    public static final String BANNER = "https://transport.company.example/oneapp/uploadfiles/banner/banner.txt";

    // SOS urls.
    public static final String SOS_URL = BASE_URL + "OneCoAPIController/OneCo_SHASOS";

    /**
     * Shares its last segment with SOS_URL, but SOS_URL sits under the OneCoAPIController path of
     * BASE_URL, while this one sits under ENCRYPT_BASE_URL.
     */
    public static final String ENCRYPT_SOS_URL = ENCRYPT_BASE_URL + "OneCo_SHASOS";

    // Survey Urls
    public static final String TAKE_SURVEY_URL = BASE_URL + "OneCoAPIController/GetSurveyDetails";

    public static final String SEND_SURVEY_INFO = BASE_URL + "OneCoAPIController/SaveSurveyDetails";

    /**
     * Encrypt counterparts of the two survey constants above, with the same final segments under
     * the encrypt controller.
     */
    public static final String ENCRYPT_TAKE_SURVEY_URL = ENCRYPT_BASE_URL + "GetSurveyDetails";

    public static final String ENCRYPT_SEND_SURVEY_INFO = ENCRYPT_BASE_URL + "SaveSurveyDetails";

    public static final String DASHBOARD_API = BASE_URL  + "OneAppAPIController/AppSettings";

    public static final String ENCRYPT_DASHBOARD_API = ENCRYPT_BASE_URL + "AppSettings";

    public static final String DIGITAL_ID_CARD = ENCRYPT_BASE_URL + "GetDigitalIdCard";

    /**
     * Not the same endpoint as LOGIN_URL or ENCRYPT_LOGIN_URL; this one resolves under
     * BASE_EMPLOYEE_URL.
     */
    public static final String LOGIN = BASE_EMPLOYEE_URL + "Employee/EmployeeInformation";

    public static final String DELEGATE = BASE_EMPLOYEE_URL + "Employee/DelegateProfile";

    /**
     * All bill-entry constants share the "BillEntry/" segment under BASE_BILL_ENTRY_URL.
     */
    public static final String SUBMIT_BILL_ENTRY = BASE_BILL_ENTRY_URL + "BillEntry/SubmitBillEntry";

    public static final String LTA_ATTENDANCE = BASE_BILL_ENTRY_URL + "BillEntry/LTAAttendance";

    public static final String SUBMITTED_BILL_DETAIL = BASE_BILL_ENTRY_URL + "BillEntry/SubmittedBillDetail";

    public static final String BILL_ENTRY_STATUS = BASE_BILL_ENTRY_URL + "BillEntry/BillEntryStatus";

    public static final String BILL_ENTRY_COMPONENT = BASE_BILL_ENTRY_URL + "BillEntry/BillEntryComponent";

    public static final String DECLARATION_STATUS = BASE_COMPONENT_URL + "Component/DeclarationStatus";

    public static final String DECLARED_COMPONENT = BASE_COMPONENT_URL + "Component/DeclaredComponents";

    public static final String SUBMIT_DECLARATION = BASE_COMPONENT_URL + "Component/SubmitDeclaration";

    /**
     * Complete literals on a different path than BASE_URL, so changing BASE_URL leaves both
     * untouched.
     */
    public static final String VERSION_CHECK_URL = "https://transport.company.example/smarttravel/OneAppVersion.txt";

    public static final String DOWNLOAD_URL = "https://transport.company.example/smarttravel/apk/oneapp.apk";

    public static final String OWN_TRANSPORT_SEND_CONTENT = BASE_URL + "OneCoAPI/SendContentToOwnTransport";

    public static final String OWN_TRANSPORT_SAVE_CONTENT = BASE_URL + "OneCoAPI/SaveContentToOwnTransport";

    /**
     * Encrypt pair of LOGIN_URL; LOGIN_URL uses the NotificationAPI path, while this one uses the
     * encrypt controller.
     */
    public static final String ENCRYPT_LOGIN_URL = ENCRYPT_BASE_URL + "LoginAuthNew";

    public static final String GET_NOTIFICATIONS = BASE_URL + "NotificationAPI/GetNotification";

    public static final String LOA_UPDATE_USERS = BASE_URL + "NotificationAPI/LOAUpdateUsers";

    public static final String ENCRYPT_LOA_UPDATE_USERS = ENCRYPT_BASE_URL + "LOAUpdateUsers";

    public static final String GET_GALLERY = BASE_URL + "OneCoAPIController/GetGallery";

    public static final String GET_LABEL = ENCRYPT_BASE_URL + "GetLabelForEss";

    public static final String GET_PAY_SLIP = ENCRYPT_BASE_URL + "GetPaySlip";

    /**
     * A full literal rather than a value built from BASE_URL, so it keeps its own path casing and
     * does not follow base edits.
     */
    public static final String GET_PAY_SLIP_PH = "https://transport.company.example/OneApp/api/PaySlipPhilippinesAPI/GetPaySlip";

    public static final String NEW_GET_PAY_SLIP = ENCRYPT_BASE_URL + "GetPaySlipForThreeMonths";

    /**
     * Built from BASE_URL with the PaySlipPhilippinesAPI segment, the same path that
     * GET_PAY_SLIP_PH spells out in full.
     */
    public static final String GET_PROFILE = BASE_URL + "PaySlipPhilippinesAPI/GetProfile";

    public static final String PI_DETAIL = ENCRYPT_BASE_URL + "GetPI";

    public static final String PI_FOR_JAMAICA = ENCRYPT_BASE_URL + "GetPIForJamaica";

    public static final String PI_FOR_PHL = BASE_URL + "PaySlipPhilippinesAPI/GetPIForPHL";
    /**
     * Holds the same string as GET_GALLERY_NEW, because both append "GetVideos" to
     * ENCRYPT_BASE_URL.
     */
    public static final String ENCRYPT_GET_VIDEOS = ENCRYPT_BASE_URL + "GetVideos";

    public static final String GET_HIN_NUMBER = ENCRYPT_BASE_URL + "GetBenefitHub";
    public static final String GET_COUNTRY = ENCRYPT_BASE_URL + "GetCountry";
    public static final String GET_STATE = ENCRYPT_BASE_URL + "GetState";
    public static final String GET_EVENT = ENCRYPT_BASE_URL + "GetEventTag";
    public static final String GET_GALLERY_NEW = ENCRYPT_BASE_URL + "GetVideos";
    public static final String UPLOAD_IMAGE = ENCRYPT_BASE_URL + "UploadImage";
    public static final String UPLOAD_VIDEO = ENCRYPT_BASE_URL + "UploadVideo";
    public static final String SAVE_SUBMISSION = ENCRYPT_BASE_URL + "SaveContentSubmission";
    /**
     * GET_ASKED_QUESTIONS and GET_ASKED_QUESTIONS_NEW point to different NotificationAPI methods,
     * not to one shared address.
     */
    public static final String GET_ASKED_QUESTIONS = BASE_URL + "NotificationAPI/GetAskedQuestions";

    public static final String GET_ASKED_QUESTIONS_NEW = BASE_URL + "NotificationAPI/GetMultipleReply";
    public static final String ASK_QUESTION = BASE_URL + "NotificationAPI/AskQuestions";
    /**
     * The quiz and poll constants share the "QuizPollAPI/" segment under BASE_URL.
     */
    public static final String GET_QUIZ = BASE_URL + "QuizPollAPI/GetQuiz";
    public static final String GET_QUIZ_RESULT = BASE_URL + "QuizPollAPI/QuizResult";
    public static final String GET_POLL = BASE_URL + "QuizPollAPI/GetPoll";
    public static final String GET_POLL_RESULT = BASE_URL + "QuizPollAPI/PollResult";
    /**
     * A complete literal on a separate host from every base above.
     */
    public static final String PERIOD = "https://mapps.company.example/apps/ios/choicepay/bill_summary_period1.txt";
    /**
     * The tax constants all append a method name to BASE_INCOME_TAX_URL, which already ends in
     * "TaxDeclaration/".
     */
    public static final String UPDATE_80_C = BASE_INCOME_TAX_URL + "UpdateEightyC";
    public static final String TAX_DECLARATION_DETAIL = BASE_INCOME_TAX_URL + "TaxDeclarationLockStatus";
    public static final String LOSS_ON_HOUSING_PROPERTY = BASE_INCOME_TAX_URL + "LossOnHousingDetail";
    public static final String FETCH_HRA_DETAIL = BASE_INCOME_TAX_URL + "HRADetail";
    public static final String FETCH_HOUSING_LOAN_DETAIL = BASE_INCOME_TAX_URL + "HousingLoanDetail";
    public static final String EIGHTY_C_DETAIL = BASE_INCOME_TAX_URL + "EightyCDetails";
    public static final String UPDATE_HOUSING_LOAN = BASE_INCOME_TAX_URL + "UpdateHousingLoan";
    public static final String UPDATE_HRA = BASE_INCOME_TAX_URL + "UpdateHRA";
    public static final String UPDATE_LOSS_ON_HOUSING_PROPERTY = BASE_INCOME_TAX_URL + "UpdateLossOnProperty";
    public static final String FETCH_DECLARATION_OPTION = BASE_INCOME_TAX_URL + "DeclarationOption";
    public static final String UPDATE_DECLARATION_OPTION = BASE_INCOME_TAX_URL + "UpdateDeclarationOption";
    public static final String EMPLOYEE_DETAIL = BASE_INCOME_TAX_URL + "EmployeeDetail";
    /**
     * These are text-file addresses on the transport host, written as full literals instead of
     * being built from BASE_URL.
     */
    public static final String TELE_MEDICINE = "https://transport.company.example/oneapp/HSE/telemedicine.txt";
    public static final String SHA_GEO_LOCATION = "https://transport.company.example/oneapp/HSE/geo_location_code.txt";
    public static final String GUIDELINES = "https://transport.company.example/oneapp/HSE/guidelines.txt";
    public static final String VIDEO_GALLERY = "https://transport.company.example/oneapp/HSE/Video_JSON.txt";
    public static final String COVID_19_IMAGES = "https://transport.company.example/oneapp/HSE/covid19.txt";
    public static final String COWIN_GET_STATES = "https://cdn-api.co-vin.in/api/v2/admin/location/states";
    /**
     * Ends with a slash, so the caller appends the path value directly after it.
     */
    public static final String COWIN_GET_DISTRICTS = "https://cdn-api.co-vin.in/api/v2/admin/location/districts/";
    public static final String COUNTRY_STATE_NAMES = "https://transport.company.example/oneapp/HSE/country_state_names.txt";
    /**
     * These three end with "?", so callers append "name=value" pairs without adding their own
     * question mark.
     */
    public static final String COWIN_FIND_BY_LOCATION = "https://cdn-api.co-vin.in/api/v2/appointment/centers/public/findByLatLong?";
    public static final String COWIN_FIND_BY_DISTRICT = "https://cdn-api.co-vin.in/api/v2/appointment/sessions/public/calendarByDistrict?";
    public static final String COWIN_FIND_BY_PINCODE = "https://cdn-api.co-vin.in/api/v2/appointment/sessions/public/calendarByPin?";
    /**
     * A full literal whose path casing differs from the neighbouring HSE entries; the string is
     * used exactly as written.
     */
    public static final String COVID_WEBSITES = "https://transport.company.example/OneApp/hse/covid_websites.txt";
    public static final String SECURITY_HSE = "https://transport.company.example/oneapp/HSE/Doc_Json1.txt";
}
