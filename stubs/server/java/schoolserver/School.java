// Part of the replacement school server stand-in: the school's in-memory state, seeded from school-data.json, and its JSON views.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

class School {
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter DMY_HM = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("M/d/yyyy");
    static final String[] DAYS_EN = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    static final String[] DAYS_AR = {"الأحد", "الاثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت"};

    final JsonObject data, school, lookups;
    final List<JsonObject> users, softwares, grades, classes, teacherClasses, menu, priorities, notifications, posts,
            officeHours, appointments, messages, periods, marks, sessions;
    final List<JsonObject> emails = new ArrayList<>(), formSubmissions = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    String baseUrl = "";
    private int lastId = 100000;

    School(JsonObject data) {
        this.data = data;
        school = data.getAsJsonObject("school");
        lookups = data.getAsJsonObject("lookups");
        users = list("users");
        softwares = list("softwares");
        grades = list("grades");
        classes = list("classes");
        teacherClasses = list("teacherClasses");
        menu = list("menu");
        priorities = list("notificationPriorities");
        notifications = list("notifications");
        posts = list("posts");
        officeHours = list("officeHours");
        appointments = list("appointments");
        messages = list("messages");
        periods = list("periods");
        marks = list("marks");
        sessions = list("sessions");
        sessions.forEach(x -> x.addProperty("Active", true));
        LocalDate today = LocalDate.now();
        for (JsonObject a : appointments) {
            LocalDate week = today.plusWeeks(i(a, "Weeks_From_Now"));
            int slotDay = i(officeHour(i(a, "FK_Teacher_Available_Time_Unit_ID")), "FK_Week_Day_ID");
            a.addProperty("Date", week.minusDays(dow(week) - 1).plusDays(slotDay - 1).toString());
        }
    }

    static School load(String path) throws IOException {
        return new School(JsonParser.parseString(Files.readString(Path.of(path))).getAsJsonObject());
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        data.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    int newId() {
        return ++lastId;
    }

    // ---- small JSON helpers ----
    static int i(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static String L(JsonObject o, String k, String lang) {
        return s(o, k + ("ar".equals(lang) ? "_Ar" : "_En"));
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            ((List<?>) v).forEach(x -> a.add(el(x)));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) o.add((String) kv[n], el(kv[n + 1]));
        return o;
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        from.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    static List<Integer> ints(JsonObject o, String k) {
        List<Integer> out = new ArrayList<>();
        if (o != null && o.has(k)) o.getAsJsonArray(k).forEach(e -> out.add(e.getAsInt()));
        return out;
    }

    static JsonObject find(List<JsonObject> list, String key, int id) {
        for (JsonObject o : list) if (i(o, key) == id) return o;
        return null;
    }

    static List<JsonObject> where(List<JsonObject> list, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (p.test(o)) out.add(o);
        return out;
    }

    static String now() {
        return LocalDateTime.now().format(DT);
    }

    static int dow(LocalDate d) {
        return d.getDayOfWeek().getValue() % 7 + 1;
    }

    static LocalDate mdy(String v) {
        try {
            return v == null || v.isEmpty() ? null : LocalDate.parse(v.trim(), MDY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean inRange(String isoDate, LocalDate from, LocalDate to) {
        LocalDate d = LocalDate.parse(isoDate.substring(0, 10));
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    static <T> List<T> page(List<T> all, int pageNumber, int perPage) {
        int from = Math.max(0, (Math.max(1, pageNumber) - 1) * perPage);
        return perPage <= 0 ? all : all.subList(Math.min(from, all.size()), Math.min(from + perPage, all.size()));
    }

    /** Name from a lookup table row [id, en, ar, ...]. */
    String lookup(String table, int id, String lang) {
        for (JsonElement e : lookups.getAsJsonArray(table)) {
            JsonArray row = e.getAsJsonArray();
            if (row.get(0).getAsInt() == id) return name(row, lang);
        }
        return "";
    }

    static String name(JsonArray row, String lang) {
        return row.get("ar".equals(lang) ? 2 : 1).getAsString();
    }

    // ---- people ----
    JsonObject user(int id) {
        return find(users, "User_ID", id);
    }

    JsonObject userByName(String name) {
        for (JsonObject u : users) if (s(u, "User_Name").equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    static boolean isEmployee(JsonObject u) {
        return u.has("Employee");
    }

    static boolean isParent(JsonObject u) {
        return u.has("Parent");
    }

    static boolean isStudent(JsonObject u) {
        return u.has("Student");
    }

    static int tableId(JsonObject u) {
        return isStudent(u) ? 1 : isParent(u) ? 2 : 3;
    }

    static String userType(JsonObject u, String lang) {
        boolean ar = "ar".equals(lang);
        return isStudent(u) ? (ar ? "طالب" : "Student") : isParent(u) ? (ar ? "ولي أمر" : "Parent") : (ar ? "موظف" : "Employee");
    }

    static String name(JsonObject u, String lang) {
        return L(u, "Display_Name", lang);
    }

    static boolean teaching(JsonObject u) {
        List<Integer> r = ints(u, "Roles");
        return r.contains(12) || r.contains(14) || r.contains(15);
    }

    List<JsonObject> children(JsonObject parent) {
        List<JsonObject> out = new ArrayList<>();
        if (isStudent(parent)) out.add(parent);
        for (int id : ints(parent.getAsJsonObject("Parent"), "Students")) out.add(user(id));
        return out;
    }

    List<JsonObject> parentsOf(JsonObject student) {
        return where(users, u -> ints(u.getAsJsonObject("Parent"), "Students").contains(i(student, "User_ID")));
    }

    JsonObject studentByClassId(int studentClassId) {
        for (JsonObject u : users)
            if (isStudent(u) && i(u.getAsJsonObject("Student"), "PK_Student_Class_ID") == studentClassId) return u;
        return null;
    }

    static int sectionOf(JsonObject student) {
        return i(student.getAsJsonObject("Student"), "FK_Class_ID");
    }

    JsonObject teacherClass(int id) {
        return find(teacherClasses, "PK_Teacher_Class_ID", id);
    }

    /** The teacher of the class a record (post, appointment) belongs to. */
    int teacherOf(JsonObject x) {
        return i(teacherClass(i(x, "PK_Teacher_Class_ID")), "FK_Teacher_ID");
    }

    List<JsonObject> studentsOf(JsonObject tc) {
        return where(users, u -> isStudent(u) && sectionOf(u) == i(tc, "FK_Class_ID"));
    }

    List<JsonObject> classesOfStudent(JsonObject st) {
        return where(teacherClasses, tc -> i(tc, "FK_Class_ID") == sectionOf(st));
    }

    List<JsonObject> classesOfTeacher(int teacherId) {
        return where(teacherClasses, tc -> i(tc, "FK_Teacher_ID") == teacherId);
    }

    /** Can these two users chat: a teacher and a parent or student of one of the teacher's classes. */
    boolean related(JsonObject a, JsonObject b) {
        for (JsonObject[] pair : new JsonObject[][]{{a, b}, {b, a}})
            for (JsonObject tc : classesOfTeacher(i(pair[0], "User_ID")))
                for (JsonObject st : studentsOf(tc))
                    if (st == pair[1] || parentsOf(st).contains(pair[1])) return true;
        return false;
    }

    String pictureUrl(JsonObject u) {
        String svc = baseUrl + "/eschool/EschoolWebService.asmx/";
        return isEmployee(u) ? svc + "GetEmployeePictureByUserId_LQ?userId=" + i(u, "User_ID")
                : isStudent(u) ? svc + "GetStudentPictureByUserId_LQ?userId=" + i(u, "User_ID")
                : baseUrl + "/DynamicImages/" + thumbnail(u);
    }

    static String thumbnail(JsonObject u) {
        return isEmployee(u) ? s(u, "User_Name") : "user_" + i(u, "User_ID") + ".png";
    }

    static String thumbnailType(JsonObject u) {
        return isEmployee(u) ? "Teacher_Outlook" : isStudent(u) ? "Student_Dynamic_Images" : "Parent_Dynamic_Images";
    }

    // ---- sessions ----
    JsonObject session(String token) {
        for (JsonObject x : sessions) if (b(x, "Active") && s(x, "Token").equals(token)) return x;
        return null;
    }

    List<JsonObject> activeSessions(int uid) {
        return where(sessions, x -> b(x, "Active") && i(x, "User_ID") == uid);
    }

    JsonObject newSession(JsonObject u, int softwareId, String ip, String mac) {
        JsonObject x = o("Token", UUID.randomUUID().toString().replace("-", ""), "User_ID", i(u, "User_ID"), "FK_Software_ID", softwareId,
                "User_IP", ip, "Mac_Address", mac, "Login_Date", now(), "Active", true, "FCM_Token", "", "Software_Version", "");
        sessions.add(x);
        return x;
    }

    JsonArray roles(JsonObject u) {
        JsonArray out = new JsonArray();
        int sno = 1;
        for (int r : ints(u, "Roles"))
            out.add(o("SNo", sno++, "PK_User_Role_ID", i(u, "User_ID") * 100 + r, "FK_User_ID", i(u, "User_ID"), "FK_Role_ID", r,
                    "Role_Name", s(data.getAsJsonObject("roles"), "" + r), "User_Name", s(u, "User_Name"), "Display_Name", s(u, "Display_Name_En")));
        return out;
    }

    JsonObject tokenAttributes(JsonObject session) {
        JsonObject u = user(i(session, "User_ID"));
        List<Integer> r = ints(u, "Roles");
        JsonObject a = o("Software_ID", i(session, "FK_Software_ID"), "User_ID", i(u, "User_ID"), "Record_ID", i(u, "User_ID"),
                "Selected_School_ID", i(school, "School_ID"), "School_ID", i(school, "School_ID"), "User_Name", s(u, "User_Name"),
                "Display_Name", s(u, "Display_Name_En"), "Display_Name_En", s(u, "Display_Name_En"), "Display_Name_Ar", s(u, "Display_Name_Ar"),
                "User_Email", s(u, "User_Email"), "Role_ID", r.isEmpty() ? 0 : r.get(0),
                "Role_Name", r.isEmpty() ? "" : s(data.getAsJsonObject("roles"), "" + r.get(0)),
                "School_Year_ID", i(school, "School_Year_ID"), "School_Year", s(school, "School_Year"),
                "Gender_ID", i(u, "FK_Gender_ID"), "Marital_Status_ID", i(u, "Marital_Status_ID"),
                "Is_Employee_Parent", isEmployee(u) && isParent(u) ? 1 : 0, "Is_Partner_Employee_Parent", 0, "Is_Employee_Child", 0,
                "Is_User_In_Teaching_Roles", teaching(u) ? 1 : 0, "Is_User_In_Non_Teaching_Roles", isEmployee(u) && !teaching(u) ? 1 : 0,
                "Is_User_Has_Teacher_Role", r.contains(12) ? 1 : 0, "Is_User_Has_HOD_Role", r.contains(14) ? 1 : 0,
                "Is_User_Has_Principal_Role", r.contains(15) ? 1 : 0, "FCM_Token", s(session, "FCM_Token"), "User_Roles", roles(u));
        if (isStudent(u)) {
            a.addProperty("Student_Class_ID", i(u.getAsJsonObject("Student"), "PK_Student_Class_ID"));
            a.addProperty("Student_Number", s(u.getAsJsonObject("Student"), "Student_Number"));
        }
        return a;
    }

    // ---- JSON views of records ----
    JsonObject sectionNames(int classId, String lang) {
        JsonObject c = find(classes, "FK_Class_ID", classId), g = find(grades, "FK_Grade_ID", i(c, "FK_Grade_ID"));
        return o("FK_Class_ID", classId, "FK_Grade_ID", i(g, "FK_Grade_ID"), "PK_Grade_ID", i(g, "FK_Grade_ID"), "Class_Sort", i(c, "Class_Sort"),
                "Class_Name", L(c, "Class_Name", lang), "Class_Name_En", s(c, "Class_Name_En"), "Class_Name_Ar", s(c, "Class_Name_Ar"),
                "Grade_Name", L(g, "Grade_Name", lang), "Grade_Name_En", s(g, "Grade_Name_En"), "Grade_Name_Ar", s(g, "Grade_Name_Ar"),
                "Stage_Name", L(g, "Stage_Name", lang), "Stage_Name_En", s(g, "Stage_Name_En"), "Stage_Name_Ar", s(g, "Stage_Name_Ar"));
    }

    int unread(int receiverId, int senderId, int teacherClassId) {
        return where(messages, m -> i(m, "FK_Reciever_ID") == receiverId && !b(m, "Is_Seen")
                && (senderId == 0 || i(m, "FK_Sender_ID") == senderId)
                && (teacherClassId == 0 || i(m, "Teacher_Class_ID") == teacherClassId)).size();
    }

    JsonObject teacherClassJson(JsonObject tc, int viewerId, String lang) {
        JsonObject out = merge(tc.deepCopy(), sectionNames(i(tc, "FK_Class_ID"), lang));
        return merge(out, o("Course_Name", L(tc, "Course_Name", lang), "Students_Count", studentsOf(tc).size(),
                "FK_School_Year_ID", i(school, "School_Year_ID"), "School_Year", s(school, "School_Year"),
                "TotalUnreadMessages", unread(viewerId, 0, i(tc, "PK_Teacher_Class_ID"))));
    }

    /** A class seen from a parent or student: TeacherClass, Teacher and Course fields in one object. */
    JsonObject courseJson(JsonObject tc, JsonObject student, int viewerId, String lang) {
        JsonObject t = user(i(tc, "FK_Teacher_ID"));
        int subject = i(tc, "FK_Subject_ID");
        JsonObject out = merge(teacherClassJson(tc, viewerId, lang), o("PK_User_ID", i(t, "User_ID"),
                "Teacher_Name", name(t, lang), "Teacher_Name_En", s(t, "Display_Name_En"), "Teacher_Name_Ar", s(t, "Display_Name_Ar"),
                "Display_Name", s(t, "User_Name"), "PK_Subject_ID", subject, "Subject_Name", lookup("subjects", subject, lang),
                "Subject_Name_En", lookup("subjects", subject, "en"), "Subject_Name_Ar", lookup("subjects", subject, "ar"),
                "PK_School_Year_ID", i(school, "School_Year_ID"), "Unread", unread(viewerId, i(t, "User_ID"), i(tc, "PK_Teacher_Class_ID"))));
        if (student != null)
            merge(out, o("FK_Student_Class_ID", i(student.getAsJsonObject("Student"), "PK_Student_Class_ID"),
                    "FK_Student_ID", i(student, "User_ID"), "Student_Name", name(student, lang)));
        return out;
    }

    JsonObject studentJson(JsonObject u, String lang) {
        JsonObject out = merge(u.getAsJsonObject("Student").deepCopy(), sectionNames(sectionOf(u), lang));
        String[] parts = name(u, lang).split(" ", 2);
        int area = i(out, "FK_Area_ID");
        String areaName = "";
        for (JsonElement g : lookups.getAsJsonArray("governorates"))
            for (JsonElement a : g.getAsJsonArray().get(3).getAsJsonArray())
                if (a.getAsJsonArray().get(0).getAsInt() == area) areaName = name(a.getAsJsonArray(), lang);
        return merge(out, o("FK_Student_ID", i(u, "User_ID"), "Student_Name", name(u, lang), "Student_Name_En", s(u, "Display_Name_En"),
                "Student_Name_Ar", s(u, "Display_Name_Ar"), "First_Name", parts[0], "Last_Name", parts.length > 1 ? parts[1] : "",
                "FK_Gender_ID", i(u, "FK_Gender_ID"), "Thumbnail", thumbnail(u), "Thumbnail_HQ", thumbnail(u), "Area_Name", areaName,
                "Is_Updated_By_Parent", b(out, "Is_Updated_By_Parent"), "TotalUnreadMessages", 0));
    }

    JsonObject parentJson(JsonObject u, String lang) {
        JsonObject p = u.getAsJsonObject("Parent");
        return o("PK_Parent_ID", i(u, "User_ID"), "Parent_Name", name(u, lang), "Email", s(u, "User_Email"), "FK_Gender_ID", i(u, "FK_Gender_ID"),
                "FK_Kinship_ID", i(p, "FK_Kinship_ID"), "Kinship_Name", lookup("kinships", i(p, "FK_Kinship_ID"), lang),
                "FK_Parent_Degree_ID", i(p, "FK_Parent_Degree_ID"), "Parent_Degree_Name", lookup("degrees", i(p, "FK_Parent_Degree_ID"), lang),
                "FK_Parent_Martial_Status_ID", i(u, "Marital_Status_ID"), "Parent_Martial_Status_Name", lookup("maritalStatuses", i(u, "Marital_Status_ID"), lang),
                "FK_Parent_Job_Title_ID", i(p, "FK_Parent_Job_Title_ID"), "Job_Title", lookup("jobTitles", i(p, "FK_Parent_Job_Title_ID"), lang),
                "FK_Bank_ID", i(p, "FK_Bank_ID"), "Bank_Name", lookup("banks", i(p, "FK_Bank_ID"), lang), "FK_Employee_ID", 0, "Employee_Name", "",
                "Parent_Job_Place", s(p, "Parent_Job_Place"), "Is_Updated_By_Parent", b(p, "Is_Updated_By_Parent"), "Unread", 0,
                "Thumbnail", thumbnail(u));
    }

    JsonObject employeeJson(JsonObject u, String lang) {
        JsonObject e = u.getAsJsonObject("Employee");
        return o("PK_Employee_ID", i(u, "User_ID"), "FK_Gender_ID", i(u, "FK_Gender_ID"), "Employee_Number", s(e, "Employee_Number"),
                "Employee_Name", name(u, lang), "Employee_Name_En", s(u, "Display_Name_En"), "Employee_Name_Ar", s(u, "Display_Name_Ar"),
                "Logon_Name", s(u, "User_Name"), "Email", s(u, "User_Email"), "Job_Title", L(e, "Job_Title", lang),
                "Job_Title_En", s(e, "Job_Title_En"), "Job_Title_Ar", s(e, "Job_Title_Ar"),
                "Subject", L(e, "Subject", lang), "Subject_Ar", s(e, "Subject_Ar"), "subject_en", s(e, "Subject_En"));
    }

    JsonObject notificationJson(JsonObject n) {
        JsonObject out = n.deepCopy();
        out.remove("User_ID");
        merge(out, find(priorities, "PK_Notification_Priority_ID", i(n, "PK_Notification_Priority_ID")).deepCopy());
        JsonArray type = data.getAsJsonObject("notificationTypes").getAsJsonArray("" + i(n, "FK_Notification_Type_ID"));
        out.addProperty("Notification_Type_Icon_Class_Name", type == null ? "fa fa-bell" : type.get(0).getAsString());
        out.addProperty("Notification_Type_Icon_RGBA_Value", type == null ? "#607D8B" : type.get(1).getAsString());
        JsonObject sender = i(n, "FK_Notification_Type_ID") == 7 ? user(i(n.getAsJsonObject("Notification_Payload"), "senderUserId")) : null;
        out.addProperty("Notification_Icon_Url", sender == null ? "" : pictureUrl(sender));
        return out;
    }

    JsonObject postJson(JsonObject p, int viewerId, String lang) {
        JsonObject tc = teacherClass(i(p, "PK_Teacher_Class_ID")), poster = user(i(p, "PK_User_ID")), teacher = user(i(tc, "FK_Teacher_ID"));
        JsonObject st = isStudent(poster) ? poster.getAsJsonObject("Student") : null;
        return merge(sectionNames(i(tc, "FK_Class_ID"), lang), o("PK_Teacher_Class_Post_ID", i(p, "PK_Teacher_Class_Post_ID"),
                "PK_Teacher_Class_ID", i(tc, "PK_Teacher_Class_ID"), "PK_User_ID", i(poster, "User_ID"), "Teacher_Name", name(teacher, lang),
                "Display_Name", s(poster, "User_Name"), "Subject_Name", lookup("subjects", i(tc, "FK_Subject_ID"), lang),
                "Course_Name", L(tc, "Course_Name", lang), "First_Name", st == null ? "" : name(poster, lang).split(" ")[0],
                "Student_Number", s(st, "Student_Number"), "Post", s(p, "Post"), "Post_Date", s(p, "Post_Date"), "ImageName", p.get("ImageName"),
                "YouLiked", ints(p, "Likes").contains(viewerId) ? 1 : 0, "Likes_Count", ints(p, "Likes").size(),
                "Comments_Count", p.getAsJsonArray("Comments").size(), "Views_Count", ints(p, "Viewers").size(),
                "UNREAD", ints(p, "Viewers").contains(viewerId) || i(p, "PK_User_ID") == viewerId ? "0" : "1"));
    }

    JsonObject commentJson(JsonObject c, String lang) {
        JsonObject u = user(i(c, "FK_User_ID"));
        return o("PK_Teacher_Class_Post_Comment_ID", i(c, "PK_Teacher_Class_Post_Comment_ID"), "FK_User_ID", i(u, "User_ID"),
                "Display_Name", name(u, lang), "Comment", s(c, "Comment"), "Comment_Date", s(c, "Comment_Date"),
                "FK_Table_ID", tableId(u), "User_Type", userType(u, lang));
    }

    JsonObject messageJson(JsonObject m, int sno) {
        return o("PK_Instant_Message_ID", i(m, "PK_Instant_Message_ID"), "PK_Instant_Message_Receiver_ID", i(m, "PK_Instant_Message_ID"),
                "FK_Sender_ID", i(m, "FK_Sender_ID"), "FK_Reciever_ID", i(m, "FK_Reciever_ID"), "Teacher_Class_ID", i(m, "Teacher_Class_ID"),
                "FK_IM_Sender_Type_ID", tableId(user(i(m, "FK_Sender_ID"))), "FK_School_ID", i(school, "School_ID"), "SNO", sno,
                "Message", s(m, "Message"), "Sent_Date", s(m, "Sent_Date"), "Sent_Date_Raw", s(m, "Sent_Date"),
                "Seen_Date", s(m, "Seen_Date"), "Seen_Date_Raw", s(m, "Seen_Date"), "Is_BroadCasted", b(m, "Is_BroadCasted"),
                "Is_Seen", b(m, "Is_Seen"), "AttachmentDetails", m.get("AttachmentDetails"));
    }

    JsonObject officeHour(int id) {
        return find(officeHours, "PK_Teacher_Available_Time_Unit_ID", id);
    }

    static String timing(JsonObject oh) {
        return s(oh, "From_Time").substring(0, 5) + " - " + s(oh, "To_Time").substring(0, 5);
    }

    static JsonObject slotJson(JsonObject oh, int weekDay, String lang) {
        return o("PK_Teacher_Available_Time_Unit_ID", i(oh, "PK_Teacher_Available_Time_Unit_ID"), "FK_Teacher_Available_Time_Unit_ID", i(oh, "PK_Teacher_Available_Time_Unit_ID"),
                "FK_Parent_Teacher_Meeting_Time_Unit_ID", i(oh, "FK_Parent_Teacher_Meeting_Time_Unit_ID"), "FK_Week_Day_ID", weekDay,
                "Week_Day_Name", ("ar".equals(lang) ? DAYS_AR : DAYS_EN)[weekDay - 1], "Week_Day_Name_En", DAYS_EN[weekDay - 1],
                "Week_Day_Name_Ar", DAYS_AR[weekDay - 1], "Timing", timing(oh), "From_Time", s(oh, "From_Time"), "To_Time", s(oh, "To_Time"));
    }

    static LocalDate date(JsonObject appointment) {
        return LocalDate.parse(s(appointment, "Date"));
    }

    JsonObject appointmentJson(JsonObject a, String lang) {
        LocalDate d = date(a);
        return merge(slotJson(officeHour(i(a, "FK_Teacher_Available_Time_Unit_ID")), dow(d), lang),
                o("PK_Parent_Teacher_Appointment_ID", i(a, "PK_Parent_Teacher_Appointment_ID"), "Appointment_Date", d.format(DMY)));
    }
}
