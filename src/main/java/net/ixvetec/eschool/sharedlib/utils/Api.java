/*
 * Builds every server address the client uses from one build mode held in BUILD_MODE, which is
 * read once from a system property when the class is initialized and falls back to PRODUCTION. The
 * top-level methods read BUILD_MODE on each call and return a base URL, a log tag, a display name,
 * a timeout or a hub address for that mode. The private URL builders join a mode-dependent service
 * path with a route name, and the nested groups call them from their static field initializers.
 * Those group URLs are therefore fixed when each group is first touched, and a later change to
 * BUILD_MODE only reaches the top-level methods. Further nested groups hold relative form paths
 * and integer role and software IDs.
 */
package net.ixvetec.eschool.sharedlib.utils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * All members are static and the class keeps no other state, so BUILD_MODE is the single switch
 * shared by every lookup. Because BUILD_MODE is public and not final, code may reassign it at run
 * time; each method below reads it again on every call, but a nested route group keeps whatever
 * values it computed when it was initialized.
 */
public class Api {

    /*
    |------------------------------------------------------------------------------------------------------------------
    | Webservices Base Urls
    |------------------------------------------------------------------------------------------------------------------
     */
    private static final String DEV_ONLINE_BASE_URL = "http://webservices.devserver.example";
    /**
     * None of the three base URLs ends in a slash, so every builder below appends a path that
     * starts with "/". DEV_LOCAL_BASE_URL takes its value from a system property once, at class
     * initialization, and uses the built-in local address only when that property is absent.
     */
    private static final String PROD_ONLINE_BASE_URL = "https://www.mainsite.example";
    // Settings (Java system properties): the local server's base URL and the build mode.
    private static final String DEV_LOCAL_BASE_URL = System.getProperty("eschool.api.baseUrl", "http://10.0.2.2:55442");

    /*
    |------------------------------------------------------------------------------------------------------------------
    | Build Modes
    |------------------------------------------------------------------------------------------------------------------
     */
    public static final int DEVELOPMENT_ONLINE = 1;
    /**
     * These three values are the case labels of every switch in this class. Java requires switch
     * case labels to be distinct compile-time constants, so two modes cannot share a number. Any
     * other BUILD_MODE value matches no case and lands in the default branch or the code after the
     * switch.
     */
    public static final int PRODUCTION = 2;
    /**
     * This is the only mode whose URLs depend on a system property, through DEV_LOCAL_BASE_URL.
     * Integer.getInteger returns the PRODUCTION default when the build-mode property is missing or
     * cannot be parsed as an integer, so a typo in that property silently selects production.
     */
    public static final int DEVELOPMENT_LOCAL = 3;

    /*
    |------------------------------------------------------------------------------------------------------------------
    | Build mode that is active at the time of compiling the project.
    |------------------------------------------------------------------------------------------------------------------
     */
    public static int BUILD_MODE = Integer.getInteger("eschool.api.buildMode", PRODUCTION); // <-------------------------- Set Build Mode

    /*
    |------------------------------------------------------------------------------------------------------------------
    | Build Mode Display Names
    |------------------------------------------------------------------------------------------------------------------
     */
    public static final String PRODUCTION_NAME_AR = "النسخة الرسمية";
    /**
     * The English names are returned only when the default locale's language is exactly "en".
     * Every other language, including one the app has no text for, gets the Arabic constant of the
     * same mode.
     */
    public static final String PRODUCTION_NAME_EN = "Production";
    public static final String DEVELOPMENT_ONLINE_NAME_AR = "نسخة التطوير الإنترنت";
    public static final String DEVELOPMENT_ONLINE_NAME_EN = "Development Online";
    public static final String DEVELOPMENT_LOCAL_NAME_AR = "نسخة التطوير المحلية";
    public static final String DEVELOPMENT_LOCAL_NAME_EN = "Development Local";

    /*
    |------------------------------------------------------------------------------------------------------------------
    | Functions
    |------------------------------------------------------------------------------------------------------------------
     */
    /**
     * Get the base url of the webservice using the BUILD_MODE environment.
     *
     * @return String
     */
    public static String getBaseUrl() {
        // The result never has a trailing slash, so callers must add "/" before a path. For
        // example, in DEVELOPMENT_LOCAL with no property set it returns the built-in local address
        // unchanged.
        switch (BUILD_MODE) {
            case DEVELOPMENT_ONLINE:
                return DEV_ONLINE_BASE_URL;

            case PRODUCTION:
                return PROD_ONLINE_BASE_URL;

            case DEVELOPMENT_LOCAL:
                return DEV_LOCAL_BASE_URL;

            default:
                // With an unknown mode this returns an empty string rather than throwing, so a
                // caller that appends a path gets a relative string with no host.
                return "";
        }
    }

    /**
     * Get the base url of the website
     */
    public static String getOnlineBaseUrl() {
        // Every mode but DEVELOPMENT_LOCAL (the local base) gets the same URL, which ends in a slash so callers
        // can append a path directly.
        switch (BUILD_MODE) {
            // The two online cases return the same literal. It repeats the production host instead
            // of reusing PROD_ONLINE_BASE_URL because it adds the trailing slash.
            case DEVELOPMENT_ONLINE:
                return "https://www.mainsite.example/";

            case PRODUCTION:
                return "https://www.mainsite.example/";

            case DEVELOPMENT_LOCAL:
                return DEV_LOCAL_BASE_URL + "/";
        }

        // The switch has no default, and every listed case returns, so control reaches this line
        // only for a mode outside the three constants. Such a mode therefore gets the public site,
        // unlike getBaseUrl, which gives an empty string.
        return "https://www.mainsite.example/";
    }

    /**
     * Get the base url of dynamic files; empty in online development mode.
     */
    public static String getDynamicFilesUrl() {
        // There is no default and no DEVELOPMENT_ONLINE case, so both that mode and any unknown
        // mode reach the final return.
        switch (BUILD_MODE) {
            case PRODUCTION:
                return "https://www.mainsite.example/DynamicFiles/";

            case DEVELOPMENT_LOCAL:
                // The local server is expected to serve the same "/DynamicFiles/" path as
                // production. With a local base B the result is B followed by "/DynamicFiles/",
                // ending in a slash so a file name can be appended.
                return DEV_LOCAL_BASE_URL + "/DynamicFiles/";
        }

        return "";
    }

    /**
     * Get the base url of dynamic images.
     *
     * @return String
     */
    public static String getDynamicImagesUrl() {
        switch (BUILD_MODE) {
            case DEVELOPMENT_ONLINE:
                // Online development puts an extra "/eschool" segment in front of the folder,
                // while production and local use the folder at the host root. With base B the
                // results are B + "/eschool/DynamicImages/" and B + "/DynamicImages/".
                return DEV_ONLINE_BASE_URL + "/eschool/DynamicImages/";

            case PRODUCTION:
                return PROD_ONLINE_BASE_URL + "/DynamicImages/";

            case DEVELOPMENT_LOCAL:
                return DEV_LOCAL_BASE_URL + "/DynamicImages/";

            default:
                return "";
        }
    }

    /**
     * Get the tag name for displaying in application log.
     */
    public static String TAG() {
        // Each known mode maps to its own fixed tag string. An unknown mode gives an empty tag, so
        // log lines tagged with it are not told apart by mode.
        switch (BUILD_MODE) {
            case DEVELOPMENT_ONLINE:
                return "online_development";

            case PRODUCTION:
                return "production";

            case DEVELOPMENT_LOCAL:
                return "local_development";

            default:
                return "";
        }
    }

    /**
     * Locale.getDefault() is read again on every call, so a locale change while the app runs shows
     * up on the next call. Only the language subtag is compared: a default locale of English with
     * any country, such as en-GB, yields "en" and selects English.
     */
    public static String GetBuildModeName() {
        switch (BUILD_MODE) {
            case DEVELOPMENT_ONLINE:
                // The same three-way check on the language repeats in each case, so adding a
                // language means changing every branch.
                if (Locale.getDefault().getLanguage().equals("en")) {
                    return DEVELOPMENT_ONLINE_NAME_EN;
                } else {
                    return DEVELOPMENT_ONLINE_NAME_AR;
                }

            case PRODUCTION:
                if (Locale.getDefault().getLanguage().equals("en")) {
                    return PRODUCTION_NAME_EN;
                } else {
                    return PRODUCTION_NAME_AR;
                }

            case DEVELOPMENT_LOCAL:
                if (Locale.getDefault().getLanguage().equals("en")) {
                    return DEVELOPMENT_LOCAL_NAME_EN;
                } else {
                    return DEVELOPMENT_LOCAL_NAME_AR;
                }

            // An unknown mode gives an empty name in every locale, because the locale is never
            // consulted here.
            default:
                return "";
        }
    }

    /**
     * Get the length of time, in milliseconds, until the socket times out.
     *
     * @return int
     */
    public static int ENVIRONMENT_SOCKET_TIMEOUT_MS() {
        // Every branch, including the default, returns 15000 milliseconds (15 seconds). The switch
        // keeps one place per mode where a mode-specific timeout can be set later.
        switch (BUILD_MODE) {
            case DEVELOPMENT_ONLINE:
                return 15000;

            case PRODUCTION:
                return 15000;

            case DEVELOPMENT_LOCAL:
                return 15000;

            default:
                return 15000;
        }
    }

    /**
     * Get the api url of SignalR hub
     */
    public static String SignalR_Hub_Url() {
        // The same hub URL for every mode but DEVELOPMENT_LOCAL (the local base). The trailing slash lets the hub
        // name be appended directly.
        switch (BUILD_MODE) {
            case DEVELOPMENT_ONLINE:
                return "https://hub-api.mainsite.example/";

            case PRODUCTION:
                return "https://hub-api.mainsite.example/";

            case DEVELOPMENT_LOCAL:
                // Here the hub is addressed at the root of the local server, with the same
                // trailing slash as the remote hub address, so the same hub-name append works in
                // every mode.
                return DEV_LOCAL_BASE_URL + "/";

            default:
                return "https://hub-api.mainsite.example/";
        }
    }

    /**
     * All three known modes use the same hub name. An unknown mode gets an empty name, while
     * SignalR_Hub_Url still returns the remote address in that case.
     */
    public static String SignalR_Chat_Hub_Name() {
        switch (BUILD_MODE) {
            case DEVELOPMENT_ONLINE:
                return "ChatHubs";

            case PRODUCTION:
                return "ChatHubs";

            case DEVELOPMENT_LOCAL:
                return "ChatHubs";

            default:
                return "";
        }
    }

    /*
    |------------------------------------------------------------------------------------------------------------------
    | Webservices - E-School
    |------------------------------------------------------------------------------------------------------------------
     */
    /**
     * Get the base url of E-School active webservice using the application environment.
     *
     * @return String url
     */
    private static String E_School_Webservice_Url(String route) {
        // The builder starts from an empty string, and the switch has no default, so for an
        // unknown mode the method returns the bare route, for example just "ChangePassword".
        String url = "";

        switch (BUILD_MODE) {
            case DEVELOPMENT_ONLINE:
                // In online development the service sits under "/eschool/eschool/", one "eschool"
                // segment deeper than in production and local, where it sits under "/eschool/".
                url = DEV_ONLINE_BASE_URL + "/eschool/eschool/EschoolWebService.asmx/";
                break;

            case PRODUCTION:
                url = PROD_ONLINE_BASE_URL + "/eschool/EschoolWebService.asmx/";
                break;

            case DEVELOPMENT_LOCAL:
                url = DEV_LOCAL_BASE_URL + "/eschool/EschoolWebService.asmx/";
                break;
        }

        // The base always ends in a slash, so the route is appended without a separator. Passing
        // an empty route returns the bare service base; the picture and profile-image builders
        // below depend on that and append their own method name and query.
        return url + route;
    }

    /*
    |------------------------------------------------------------------------------------------------------------------
    | School Website Webservices
    |------------------------------------------------------------------------------------------------------------------
     */
    /**
     * Get the base url of School Website Webservices.
     *
     * @return String
     */
    private static String School_Website_Webservice_Url(String route, String context) {
        // The context string becomes one path segment between the host and the service file.
        // Example: in PRODUCTION, route "SignIn" with context "erp" gives PROD_ONLINE_BASE_URL +
        // "/erp/SchoolWebsiteWebService.asmx/SignIn".
        String url = "";

        switch (BUILD_MODE) {
            case DEVELOPMENT_ONLINE:
                // Online development again adds an "/eschool" prefix, so the "erp" context
                // resolves under "/eschool/erp/" on that server. String.format writes a null
                // context as the text "null" instead of failing.
                url = String.format("%s/eschool/%s/SchoolWebsiteWebService.asmx/", DEV_ONLINE_BASE_URL, context);
                break;

            case PRODUCTION:
                url = String.format("%s/%s/SchoolWebsiteWebService.asmx/", PROD_ONLINE_BASE_URL, context);
                break;

            case DEVELOPMENT_LOCAL:
                url = String.format("%s/%s/SchoolWebsiteWebService.asmx/", DEV_LOCAL_BASE_URL, context);
                break;
        }

        // As in the other builders, an unknown mode leaves url empty, and only the route itself is
        // returned.
        return url + route;
    }

    /**
     *  Grouping of School Website Webservices Api Routes - ERP Context.
     */
    public static class erp_schoolWebsiteApi {
        /**
         * Static fields are initialized in the order they are written. This field must stay above
         * the route fields: if it moved below them, every initializer that reads it would see null
         * and build a URL containing the segment "null".
         */
        private static String context = "erp";

        /**
         * SignIn passes the literal context, so it alone does not depend on the initialization
         * order of the context field; its value equals what the field would give.
         */
        public static String SignIn = School_Website_Webservice_Url("SignIn", "erp");
        /**
         * Each route URL is computed once, the first time this nested class is initialized, using
         * the BUILD_MODE current at that moment. Changing BUILD_MODE afterwards does not rebuild
         * these values.
         */
        public static String SignOut = School_Website_Webservice_Url("SignOut", context);
        public static String ResetPassword = School_Website_Webservice_Url("ResetPassword", context);
        public static String GetUserNotifications = School_Website_Webservice_Url("GetUserNotifications", context);
        public static String GetUserNotificationByRecipientId = School_Website_Webservice_Url("GetUserNotificationByRecipientId", context);
        public static String MarkSeenUserNotification = School_Website_Webservice_Url("MarkSeenUserNotification", context);
        public static String ArchiveUserNotification = School_Website_Webservice_Url("ArchiveUserNotification", context);
        public static String DeleteUserNotification = School_Website_Webservice_Url("DeleteUserNotification", context);
        public static String GetTokenAttributes = School_Website_Webservice_Url("GetTokenAttributes", context);
        public static String ValidatePassword = School_Website_Webservice_Url("ValidatePassword", context);
        public static String UpdateFcmTokenOfTokenAttributes = School_Website_Webservice_Url("UpdateFcmTokenOfTokenAttributes", context);
        public static String GetContactTypes = School_Website_Webservice_Url("GetContactTypes", context);
        public static String GetDegrees = School_Website_Webservice_Url("GetDegrees", context);
        public static String GetMartialStatus = School_Website_Webservice_Url("GetMartialStatus", context);
        public static String GetJobTitles = School_Website_Webservice_Url("GetJobTitles", context);
        public static String GetBanks = School_Website_Webservice_Url("GetBanks", context);
        public static String GetAreas = School_Website_Webservice_Url("GetAreas", context);
        public static String GetUserNotificationsUnreadCount = School_Website_Webservice_Url("GetUserNotificationsUnreadCount", context);
        public static String GetInstantMessagesOfUser = School_Website_Webservice_Url("GetInstantMessagesOfUser", context);
        public static String InsertInstantMessage = School_Website_Webservice_Url("InsertInstantMessage", context);
        public static String MarkMessagesSeen = School_Website_Webservice_Url("MarkMessagesSeen", context);
        public static String MarkMessageSeen = School_Website_Webservice_Url("MarkMessageSeen", context);
        public static String GetInstantMessagesOfTeacherClass = School_Website_Webservice_Url("GetInstantMessagesOfTeacherClass", context);
        public static String InsertTeacherClassInstantMessage = School_Website_Webservice_Url("InsertTeacherClassInstantMessage", context);
        public static String RequestPasswordResetEmail = School_Website_Webservice_Url("RequestPasswordResetEmail", context);
        public static String CheckUserHasActiveSmartDevice = School_Website_Webservice_Url("CheckUserHasActiveSmartDevice", context);
        public static String SendSupportRequestEmail = School_Website_Webservice_Url("SendSupportRequestEmail", context);
        public static String GetActiveUserTokens = School_Website_Webservice_Url("GetActiveUserTokens", context);
        public static String GetActiveUserSoftware = School_Website_Webservice_Url("GetActiveUserSoftware", context);
        public static String ExpireUserToken = School_Website_Webservice_Url("ExpireUserToken", context);
        public static String ChangePassword = School_Website_Webservice_Url("ChangePassword", context);
        public static String GetUserStatusForIM = School_Website_Webservice_Url("GetUserStatusForIM", context);
        public static String GetAllowedFileExtensions = School_Website_Webservice_Url("GetAllowedFileExtensions", context);
        public static String GetUserTotalNotificationsUnreadCount = School_Website_Webservice_Url("GetUserTotalNotificationsUnreadCount", context);
        public static String SendSupportRequestEmailWithAttachmentAndRefId = School_Website_Webservice_Url("SendSupportRequestEmailWithAttachmentAndRefId", context);
        public static String GetLatestSoftwareVersionDetails = School_Website_Webservice_Url("GetLatestSoftwareVersionDetails", context);
        public static String UpdateSoftwareVersionOfTokenAttributes = School_Website_Webservice_Url("UpdateSoftwareVersionOfTokenAttributes", context);
        public static String GetRecentInstantMessagesOfUser = School_Website_Webservice_Url("GetRecentInstantMessagesOfUser", context);
        public static String GetUserProfileForIm = School_Website_Webservice_Url("GetUserProfileForIm", context);
        public static String InsertTeacherClassInstantMessageWithNotification = School_Website_Webservice_Url("InsertTeacherClassInstantMessageWithNotification", context);
        public static String InsertInstantMessageWithAttachmentReferenceAndNotification = School_Website_Webservice_Url("InsertInstantMessageWithAttachmentReferenceAndNotification", context);
        public static String MarkMessageSeenWithNotification = School_Website_Webservice_Url("MarkMessageSeenWithNotification", context);
        public static String MarkAllMessagesSeenWithNotification = School_Website_Webservice_Url("MarkAllMessagesSeenWithNotification", context);
        public static String UploadInstantMessageAttachment = School_Website_Webservice_Url("UploadInstantMessageAttachment", context);
        public static String GetIMAttachmentAllowedFileTypesExtensions = School_Website_Webservice_Url("GetIMAttachmentAllowedFileTypesExtensions", context);
        public static String InsertTeacherClassInstantMessageWithAttachmentReferenceAndNotification = School_Website_Webservice_Url("InsertTeacherClassInstantMessageWithAttachmentReferenceAndNotification", context);
        public static String GetInstantMessagesOfUserWithTeacherClassDetails = School_Website_Webservice_Url("GetInstantMessagesOfUserWithTeacherClassDetails", context);

        /**
         * This is an instance method over static fields, so a caller needs an object made with the
         * implicit no-argument constructor. A new map is built on every call, so a caller can
         * change it without affecting later calls.
         */
        public Map<String, String> getApiUrls() {
            Map<String, String> urls = new HashMap<>();

            // getDeclaredFields returns the fields declared in this class only, the private
            // context field included, so the map also holds an entry keyed "context". The array
            // order is not specified, which does not matter because the result is a HashMap.
            Field[] fields = this.getClass().getDeclaredFields();

            for (Field field : fields) {
                // The value stored is Field.toString(), which is the field's declaration text (its
                // modifiers, type and qualified name), not the URL the field holds. Field names
                // are unique within a class, so no entry overwrites another.
                urls.put(field.getName(), field.toString());
            }

            return urls;
        }
    }

    /**
     *  Grouping of School Website Webservices Api Routes - ESchool Context.
     */
    public static class eschool_schoolWebsiteApi {
        /**
         * The same rule holds here: this field must be declared before the route fields that read
         * it, or they would be built with a null context.
         */
        private static String context = "eschool";

        /**
         * The literal matches the context field, so this URL and the rest of the group use the
         * same "eschool" segment.
         */
        public static String SignIn = School_Website_Webservice_Url("SignIn", "eschool");
        public static String SignOut = School_Website_Webservice_Url("SignOut", context);
        public static String ResetPassword = School_Website_Webservice_Url("ResetPassword", context);
        public static String GetUserNotifications = School_Website_Webservice_Url("GetUserNotifications", context);
        public static String GetUserNotificationByRecipientId = School_Website_Webservice_Url("GetUserNotificationByRecipientId", context);
        public static String MarkSeenUserNotification = School_Website_Webservice_Url("MarkSeenUserNotification", context);
        public static String ArchiveUserNotification = School_Website_Webservice_Url("ArchiveUserNotification", context);
        public static String DeleteUserNotification = School_Website_Webservice_Url("DeleteUserNotification", context);
        public static String GetTokenAttributes = School_Website_Webservice_Url("GetTokenAttributes", context);
        public static String ValidatePassword = School_Website_Webservice_Url("ValidatePassword", context);
        public static String UpdateFcmTokenOfTokenAttributes = School_Website_Webservice_Url("UpdateFcmTokenOfTokenAttributes", context);
        public static String GetContactTypes = School_Website_Webservice_Url("GetContactTypes", context);
        public static String GetDegrees = School_Website_Webservice_Url("GetDegrees", context);
        public static String GetMartialStatus = School_Website_Webservice_Url("GetMartialStatus", context);
        public static String GetJobTitles = School_Website_Webservice_Url("GetJobTitles", context);
        public static String GetBanks = School_Website_Webservice_Url("GetBanks", context);
        public static String GetAreas = School_Website_Webservice_Url("GetAreas", context);
        public static String GetUserNotificationsUnreadCount = School_Website_Webservice_Url("GetUserNotificationsUnreadCount", context);
        public static String GetInstantMessagesOfUser = School_Website_Webservice_Url("GetInstantMessagesOfUser", context);
        public static String InsertInstantMessage = School_Website_Webservice_Url("InsertInstantMessage", context);
        public static String MarkMessagesSeen = School_Website_Webservice_Url("MarkMessagesSeen", context);
        public static String MarkMessageSeen = School_Website_Webservice_Url("MarkMessageSeen", context);
        public static String GetInstantMessagesOfTeacherClass = School_Website_Webservice_Url("GetInstantMessagesOfTeacherClass", context);
        public static String InsertTeacherClassInstantMessage = School_Website_Webservice_Url("InsertTeacherClassInstantMessage", context);
        public static String RequestPasswordResetEmail = School_Website_Webservice_Url("RequestPasswordResetEmail", context);
        public static String CheckUserHasActiveSmartDevice = School_Website_Webservice_Url("CheckUserHasActiveSmartDevice", context);
        public static String SendSupportRequestEmail = School_Website_Webservice_Url("SendSupportRequestEmail", context);
        public static String GetActiveUserTokens = School_Website_Webservice_Url("GetActiveUserTokens", context);
        public static String GetActiveUserSoftware = School_Website_Webservice_Url("GetActiveUserSoftware", context);
        public static String ExpireUserToken = School_Website_Webservice_Url("ExpireUserToken", context);
        public static String ChangePassword = School_Website_Webservice_Url("ChangePassword", context);
        public static String GetUserStatusForIM = School_Website_Webservice_Url("GetUserStatusForIM", context);
        public static String GetAllowedFileExtensions = School_Website_Webservice_Url("GetAllowedFileExtensions", context);
        public static String GetUserTotalNotificationsUnreadCount = School_Website_Webservice_Url("GetUserTotalNotificationsUnreadCount", context);
        public static String SendSupportRequestEmailWithAttachmentAndRefId = School_Website_Webservice_Url("SendSupportRequestEmailWithAttachmentAndRefId", context);
        public static String GetLatestSoftwareVersionDetails = School_Website_Webservice_Url("GetLatestSoftwareVersionDetails", context);
        public static String UpdateSoftwareVersionOfTokenAttributes = School_Website_Webservice_Url("UpdateSoftwareVersionOfTokenAttributes", context);
        public static String GetRecentInstantMessagesOfUser = School_Website_Webservice_Url("GetRecentInstantMessagesOfUser", context);
        public static String GetUserProfileForIm = School_Website_Webservice_Url("GetUserProfileForIm", context);
        public static String InsertTeacherClassInstantMessageWithNotification = School_Website_Webservice_Url("InsertTeacherClassInstantMessageWithNotification", context);
        /**
         * These two routes exist only in this group; the "erp" group above has no field for them,
         * so reading them through that group would not compile.
         */
        public static String GetSoftwareTermsAndConditionsUrl = School_Website_Webservice_Url("GetSoftwareTermsAndConditionsUrl", context);
        public static String GetSoftwarePrivacyPolicyUrl = School_Website_Webservice_Url("GetSoftwarePrivacyPolicyUrl", context);
        public static String InsertInstantMessageWithAttachmentReferenceAndNotification = School_Website_Webservice_Url("InsertInstantMessageWithAttachmentReferenceAndNotification", context);
        public static String MarkMessageSeenWithNotification = School_Website_Webservice_Url("MarkMessageSeenWithNotification", context);
        public static String MarkAllMessagesSeenWithNotification = School_Website_Webservice_Url("MarkAllMessagesSeenWithNotification", context);
        public static String UploadInstantMessageAttachment = School_Website_Webservice_Url("UploadInstantMessageAttachment", context);
        public static String GetIMAttachmentAllowedFileTypesExtensions = School_Website_Webservice_Url("GetIMAttachmentAllowedFileTypesExtensions", context);
        public static String InsertTeacherClassInstantMessageWithAttachmentReferenceAndNotification = School_Website_Webservice_Url("InsertTeacherClassInstantMessageWithAttachmentReferenceAndNotification", context);
        public static String GetInstantMessagesOfUserWithTeacherClassDetails = School_Website_Webservice_Url("GetInstantMessagesOfUserWithTeacherClassDetails", context);

        /**
         * This works the same way as the "erp" group's getApiUrls, including an entry keyed
         * "context" for the private field. Its values are Field.toString() text, not URLs.
         */
        public Map<String, String> getApiUrls() {
            Map<String, String> urls = new HashMap<>();

            Field[] fields = this.getClass().getDeclaredFields();

            for (Field field : fields) {
                urls.put(field.getName(), field.toString());
            }

            return urls;
        }
    }

    /*
    |------------------------------------------------------------------------------------------------------------------
    | Forms Web Application routes
    |------------------------------------------------------------------------------------------------------------------
     */
    /**
     * Grouping of Forms Web Application Routes.
     */
    public static class forms {

        /**
         * These are relative paths with no host, and nothing in this class joins them to a base.
         * Parent and student paths sit under "/android/eschool/", while teacher paths sit under
         * "/android/erp/".
         */
        public static class parent {
            public static final String Profiles = "/android/eschool/parent/profiles";
            public static final String Absence = "/android/eschool/parent/absence";
            public static final String Behaviour = "/android/eschool/parent/behaviour";
            public static final String Payment = "/android/eschool/parent/pay";
            public static final String StudyProgress = "/android/eschool/parent/studyprogress";
            public static final String Marks = "/android/eschool/parent/marks";
            public static final String Teachers = "/android/eschool/parent/teachers";
            public static final String Appointments = "/android/eschool/parent/appointments";
            public static final String SickLeave = "/android/eschool/parent/sickleave";

            /**
             * The map maps each field name to its Field.toString() text, as in the route groups.
             * This class declares no private field, so only the nine route fields appear.
             */
            public Map<String, String> getForms() {
                Map<String, String> forms = new HashMap<>();

                Field[] fields = this.getClass().getDeclaredFields();

                for (Field field : fields) {
                    forms.put(field.getName(), field.toString());
                }

                return forms;
            }
        }

        /**
         * This group reuses several field names from the parent group, such as Marks and Absence,
         * but with different paths. Readers must qualify the field with the class name.
         */
        public static class student {
            public static final String Profile = "/android/eschool/student/profile";
            public static final String MyClass = "/android/eschool/student/class";
            public static final String Marks = "/android/eschool/student/marks";
            public static final String StudyProgress = "/android/eschool/student/studyprogress";
            public static final String Behaviour = "/android/eschool/student/behaviour";
            public static final String Absence = "/android/eschool/student/absence";
            public static final String Teachers = "/android/eschool/student/teachers";

            /**
             * This builds a new HashMap from this class's own declared fields on every call, one
             * entry per field.
             */
            public Map<String, String> getForms() {
                Map<String, String> forms = new HashMap<>();

                Field[] fields = this.getClass().getDeclaredFields();

                for (Field field : fields) {
                    forms.put(field.getName(), field.toString());
                }

                return forms;
            }
        }

        /**
         * The teacher paths are the only ones here under the "erp" segment, which matches the ERP
         * service group below rather than the e-school one.
         */
        public static class teacher {
            public static final String Profile = "/android/erp/teacher/profile";
            public static final String Classes = "/android/erp/teacher/classes";
            public static final String Parents = "/android/erp/teacher/parents";
            public static final String Appointments = "/android/erp/teacher/appointments";

            /**
             * This works like the other getForms methods and returns four entries, one per
             * declared field.
             */
            public Map<String, String> getForms() {
                Map<String, String> forms = new HashMap<>();

                Field[] fields = this.getClass().getDeclaredFields();

                for (Field field : fields) {
                    forms.put(field.getName(), field.toString());
                }

                return forms;
            }
        }

    }

    /*
    |------------------------------------------------------------------------------------------------------------------
    | Webservices - ERP
    |------------------------------------------------------------------------------------------------------------------
     */
    /**
     * Get the base url of ERP active webservice using the application environment.
     *
     * @return String url
     */
    private static String Erp_Webservice_Url(String route) {
        // The builder mirrors E_School_Webservice_Url but points to the ERP service file. An empty
        // starting value means that for an unknown mode the bare route is returned.
        String url = "";

        switch (BUILD_MODE) {
            case DEVELOPMENT_ONLINE:
                // Online development nests the ERP service under "/eschool/erp/", while production
                // and local use "/erp/" at the host root.
                url = DEV_ONLINE_BASE_URL + "/eschool/erp/ErpWebService.asmx/";
                break;

            case PRODUCTION:
                url = PROD_ONLINE_BASE_URL + "/erp/ErpWebService.asmx/";
                break;

            case DEVELOPMENT_LOCAL:
                url = DEV_LOCAL_BASE_URL + "/erp/ErpWebService.asmx/";
                break;
        }

        // An empty route gives the bare ERP service base ending in a slash. No method in this
        // class calls it that way.
        return url + route;
    }

    /**
     *  Grouping of ERP Web service routes.
     */
    public static class erpApi {
        /**
         * These fields are final but are not compile-time constants, because each calls a method.
         * They are computed at the first use of this class from the BUILD_MODE current then, and
         * are never inlined into other classes.
         */
        public static final String GetNavigationMenu = Erp_Webservice_Url("GetNavigationMenu");
        public static final String GetTeacherClasses = Erp_Webservice_Url("GetTeacherClasses");
        public static final String GetClassesWallPostsForTeacher = Erp_Webservice_Url("GetClassesWallPostsForTeacher");
        public static final String GetTeacherClassDetails = Erp_Webservice_Url("GetTeacherClassDetails");
        public static final String AddWallPost = Erp_Webservice_Url("AddWallPost");
        public static final String GetWallPostAndComments = Erp_Webservice_Url("GetWallPostAndComments");
        public static final String AddWallPostLike = Erp_Webservice_Url("AddWallPostLike");
        public static final String AddWallPostComment = Erp_Webservice_Url("AddWallPostComment");
        public static final String GetWallPostComments = Erp_Webservice_Url("GetWallPostComments");
        public static final String RemoveWallPostComment = Erp_Webservice_Url("RemoveWallPostComment");
        public static final String UpdateWallPostComment = Erp_Webservice_Url("UpdateWallPostComment");
        public static final String GetTeacherClassUnreadMessagesCount = Erp_Webservice_Url("GetTeacherClassUnreadMessagesCount");
        public static final String GetTeacherAppointments = Erp_Webservice_Url("GetTeacherAppointments");
        public static final String DeleteWallPost = Erp_Webservice_Url("DeleteWallPost");
        public static final String GetWallPostLikesDetails = Erp_Webservice_Url("GetWallPostLikesDetails");

        /**
         * Same field-reflection pattern: one entry per declared route field, keyed by name, with
         * the Field.toString() text as the value.
         */
        public Map<String, String> getApiUrls() {
            Map<String, String> urls = new HashMap<>();

            Field[] fields = this.getClass().getDeclaredFields();

            for (Field field : fields) {
                urls.put(field.getName(), field.toString());
            }

            return urls;
        }
    }

    /**
     *  ESchool software webservice API routes.
     */
    public static class eschoolApi {
        /**
         * Each route goes through E_School_Webservice_Url, so in PRODUCTION, for example,
         * GetStudentProfile becomes PROD_ONLINE_BASE_URL +
         * "/eschool/EschoolWebService.asmx/GetStudentProfile". Several names here also appear in
         * erpApi but resolve to the other service.
         */
        public static final String GetUserNameEmail = E_School_Webservice_Url("GetUserNameEmail");
        public static final String GetWallPostAndComments = E_School_Webservice_Url("GetWallPostAndComments");
        public static final String AddWallPostLike = E_School_Webservice_Url("AddWallPostLike");
        public static final String AddWallPostComment = E_School_Webservice_Url("AddWallPostComment");
        public static final String GetWallPostComments = E_School_Webservice_Url("GetWallPostComments");
        public static final String RemoveWallPostComment = E_School_Webservice_Url("RemoveWallPostComment");
        public static final String UpdateWallPostComment = E_School_Webservice_Url("UpdateWallPostComment");
        public static final String GetStudentsCourses = E_School_Webservice_Url("GetStudentsCourses");
        public static final String StudentMedicalLetterRequest = E_School_Webservice_Url("StudentMedicalLetterRequest");
        public static final String GetStudentCourses = E_School_Webservice_Url("GetStudentCourses");
        public static final String GetSmartDeviceNavigationMenu = E_School_Webservice_Url("GetSmartDeviceNavigationMenu");
        public static final String CheckInstallments = E_School_Webservice_Url("CheckInstallments");
        public static final String GetStudentProfile = E_School_Webservice_Url("GetStudentProfile");
        public static final String UpdateStudentProfile = E_School_Webservice_Url("UpdateStudentProfile");
        public static final String UpdateStudentProfilePicture = E_School_Webservice_Url("UpdateStudentProfilePicture");
        public static final String GetStudentsStudyProgressNotes = E_School_Webservice_Url("GetStudentsStudyProgressNotes");
        public static final String GetStudentStudyProgressNotes = E_School_Webservice_Url("GetStudentStudyProgressNotes");
        public static final String GetStudentsBehaviourNotes = E_School_Webservice_Url("GetStudentsBehaviourNotes");
        public static final String GetStudentBehaviourNotes = E_School_Webservice_Url("GetStudentBehaviourNotes");
        public static final String GetStudentsAttendance = E_School_Webservice_Url("GetStudentsAttendance");
        public static final String GetStudentAttendance = E_School_Webservice_Url("GetStudentAttendance");
        public static final String GetClassesWallPostsForParent = E_School_Webservice_Url("GetClassesWallPostsForParent");
        public static final String GetParentsProfiles = E_School_Webservice_Url("GetParentsProfiles");
        public static final String GetTeacherClassDetails = E_School_Webservice_Url("GetTeacherClassDetails");
        public static final String GetParentAppointments = E_School_Webservice_Url("GetParentAppointments");
        public static final String GetTeacherInfo = E_School_Webservice_Url("GetTeacherInfo");
        public static final String RemoveAppointment = E_School_Webservice_Url("RemoveAppointment");
        public static final String GetParentProfile = E_School_Webservice_Url("GetParentProfile");
        public static final String UpdateParentInfo = E_School_Webservice_Url("UpdateParentInfo");
        public static final String GetStudentDetailedGpa = E_School_Webservice_Url("GetStudentDetailedGpa");
        public static final String GetStudentsMarks = E_School_Webservice_Url("GetStudentsMarks");
        public static final String GetTokenPaymentPage = E_School_Webservice_Url("GetTokenPaymentPage");
        public static final String ChangePassword = E_School_Webservice_Url("ChangePassword");
        public static final String SendTeacherEmail = E_School_Webservice_Url("SendTeacherEmail");
        public static final String GetStudentMarkDetails = E_School_Webservice_Url("GetStudentMarkDetails");
        public static final String GetTeacherAppointments = E_School_Webservice_Url("GetTeacherAppointments");
        public static final String ReserveTeacherAppointmentForParent = E_School_Webservice_Url("ReserveTeacherAppointmentForParent");
        public static final String GetClassWallPostsForStudent = E_School_Webservice_Url("GetClassWallPostsForStudent");
        public static final String GetEmployeeDetails = E_School_Webservice_Url("GetEmployeeDetails");
        public static final String GetStudentMarks = E_School_Webservice_Url("GetStudentMarks");
        public static final String GetStudentClassDetails = E_School_Webservice_Url("GetStudentClassDetails");
        public static final String SendTeacherEmailWithAttachment = E_School_Webservice_Url("SendTeacherEmailWithAttachment");
        public static final String GetStudentMarksAnnouncedPeriods = E_School_Webservice_Url("GetStudentMarksAnnouncedPeriods");
        public static final String GetStudentMarksAnnouncedSubjects = E_School_Webservice_Url("GetStudentMarksAnnouncedSubjects");
        public static final String SendEmailToTeacher = E_School_Webservice_Url("SendEmailToTeacher");
        public static final String InsertParentContacts = E_School_Webservice_Url("InsertParentContacts");
        public static final String GetWallPostLikesDetails = E_School_Webservice_Url("GetWallPostLikesDetails");
        public static final String GetStudentsOfParent = E_School_Webservice_Url("GetStudentsOfParent");


        /**
         * This returns a fresh map of field name to Field.toString() text for every route field in
         * this class.
         */
        public Map<String, String> getApiUrls() {
            Map<String, String> urls = new HashMap<>();

            Field[] fields = this.getClass().getDeclaredFields();

            for (Field field : fields) {
                urls.put(field.getName(), field.toString());
            }

            return urls;
        }
    }

    /*
    |------------------------------------------------------------------------------------------------------------------
    | Webservices - Outlook Information
    |------------------------------------------------------------------------------------------------------------------
     */
    public static String getOutlookProfileImageUrl(String username) {
        // The service base from an empty route already ends in a slash, so the method name follows
        // directly and a single query parameter is added. The username is inserted exactly as
        // passed.
        return String.format("%sGetUserPicture?displayName=%s", E_School_Webservice_Url(""), username);
    }

    /*
    |------------------------------------------------------------------------------------------------------------------
    | Webservices - Profile Pictures
    |------------------------------------------------------------------------------------------------------------------
     */
    public static String getStudentProfilePictureLowQualityUrl(int studentId) {
        // String.format writes the int in decimal, so an id of 42 ends the URL with "userId=42".
        // The base is recomputed from BUILD_MODE on each call, unlike the route group fields.
        return String.format("%sGetStudentPictureByUserId_LQ?userId=%s", E_School_Webservice_Url(""), studentId);
    }

    /**
     * This is built the same way as the student picture URL, but it calls the employee picture
     * method with the employee's user id.
     */
    public static String getEmployeeProfilePictureLowQualityUrl(int employeeId) {
        return String.format("%sGetEmployeePictureByUserId_LQ?userId=%s", E_School_Webservice_Url(""), employeeId);
    }

    /*
    |------------------------------------------------------------------------------------------------------------------
    | User Role IDs
    |------------------------------------------------------------------------------------------------------------------
     */
    public static class userRoles {
        /*
         ---------------------------------------------------------------------------------------------------------------
         Application Roles
         ---------------------------------------------------------------------------------------------------------------
         */
        public static int Devadmin = 1;
        /**
         * These role IDs are mutable public static ints, not constants. They are read at run time
         * rather than inlined, so an assignment anywhere changes what every later reader sees.
         */
        public static int Testers = 9;
        public static int Registration = 10;
        public static int Nursing = 11;
        public static int Teachers = 12;
        public static int HODs = 14;
        public static int Principals = 15;
        public static int Counselors = 16;
        public static int Taher = 17;
        public static int Cashier = 18;
        public static int Accounting = 19;
        public static int HR = 20;
        public static int Reception = 21;
        public static int Malak = 22;
        public static int Tamadhor = 23;
        public static int AttendanceAdmins = 24;
        public static int BehaviourAdmins = 25;
        public static int Jihad = 26;
        public static int ProgressNotesAdmins = 27;
        public static int ProgressNotesReports = 28;
        public static int SalwaOmer = 29;
        public static int Director = 30;
        public static int MarksAnalysis = 37;
        public static int Cordinators = 38;
        public static int Ruba = 39;
        public static int BehaviorObservation = 40;
        public static int Faten = 41;
        public static int EschoolParent = 60;
        public static int EschoolStudent = 61;
        public static int BooksManagment = 62;

        /*
         ---------------------------------------------------------------------------------------------------------------
         Web Application Roles (Forms).
         ---------------------------------------------------------------------------------------------------------------
         */
        public static int WebsiteAnonymous = 42;
        /**
         * The web-application role values are not declared in numeric order: 54, 55 and 56 come
         * before 50 and 51. Code must not infer an ID from where a field sits in this list.
         */
        public static int WebsiteDeveloperAdministrator = 43;
        public static int WebsiteSecretaryKG = 44;
        public static int WebsiteSecretaryElementary = 45;
        public static int WebsiteAdministrator = 54;
        public static int WebsiteSecretaryMiddleandHighBoys = 55;
        public static int WebsiteSecretaryMiddleandHighGirls = 56;
        public static int WebsiteHumanResources = 50;
        public static int WebsiteRegistration = 51;

    }

    /*
           |------------------------------------------------------------------------
           | Software IDs
           |------------------------------------------------------------------------
           */
    public static class software {
        /**
         * These software IDs are mutable static ints, like the role IDs, and each identifies one
         * of the two client apps by a fixed number.
         */
        public static int Erp_Android = 7;
        public static int Eschool_Android = 4;
    }

}
