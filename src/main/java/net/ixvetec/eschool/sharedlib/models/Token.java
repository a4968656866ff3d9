/*
 * Groups fixed string keys: one for the token itself, one for its attribute collection, and, in
 * the nested Attributes class, the names of individual token attributes such as user, school, role
 * and school-year values. It holds no logic, and every field is a public static String.
 */
package net.ixvetec.eschool.sharedlib.models;

public class Token {
    public static String TokenKey = "token";
    public static String AttributesKey = "TokenAttributes";
    /**
     * Each constant's value is the exact attribute name, with its own spelling and casing; for
     * example, userId holds "User_ID". Lookups have to use these values, not the Java field names.
     */
    public static class Attributes {
        public static String softwareId = "Software_ID";
        public static String userId = "User_ID";
        public static String recordId = "Record_ID";
        public static String selectedSchoolId = "Selected_School_ID";
        public static String userEmail = "User_Email";
        public static String isGuardian = "Is_Guardian";
        public static String guardianCid = "Guardian_CID";
        public static String referenceTypeId = "Reference_Type_ID";
        public static String studentClassId = "Student_Class_ID";
        public static String roleId = "Role_ID";
        public static String schoolId = "School_ID";
        public static String userName = "User_Name";
        public static String displayName = "Display_Name";
        /**
         * For the role flags, the field name and the value can differ in wording; for example,
         * hasAdminRole holds "Is_Web_Admin_Role". Match on the value.
         */
        public static String hasTeacherRole = "Is_User_Has_Teacher_Role";
        public static String hasPrincipleRole = "Is_User_Has_Principal_Role";
        public static String hasHodRole = "Is_User_Has_HOD_Role";
        public static String nonTeachingRole = "Is_User_In_Non_Teaching_Roles";
        public static String teachingRole = "Is_User_In_Teaching_Roles";
        public static String userRoles = "User_Roles";
        public static String uiLanguage = "UILanguage";
        public static String fcmToken = "FCM_Token";
        public static String roleName = "Role_Name";
        public static String schoolYear = "School_Year";
        public static String schoolYearId = "School_Year_ID";
        public static String hasAdminRole = "Is_Web_Admin_Role";
        public static String hasCounslerRole = "Is_Counselor";
        public static String schoolYearStartDate = "School_Year_Start_Date";
        public static String schoolYearEndDate = "School_Year_End_Date";
        public static String displayNameEn = "Display_Name_En";
        public static String displayNameAr = "Display_Name_Ar";
        public static String isEmployeeParent = "Is_Employee_Parent";
        public static String isPartnerEmployeeParent = "Is_Partner_Employee_Parent";
        public static String isEmployeeChild = "Is_Employee_Child";
        public static String studentNumber = "Student_Number";
        public static String genderId = "Gender_ID";
        public static String maritalStatusId = "Marital_Status_ID";
    }
}
