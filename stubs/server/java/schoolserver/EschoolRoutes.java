// Part of the replacement school server stand-in: EschoolWebService routes (parent/student wall, students, appointments, marks, e-mails, pictures, sick-leave PDF).
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static schoolserver.School.b;
import static schoolserver.School.i;
import static schoolserver.School.o;
import static schoolserver.School.s;
import static schoolserver.School.where;

class EschoolRoutes {
    static void register(SchoolServer srv) {
        School sc = srv.school;

        srv.on("esc/GetClassesWallPostsForParent esc/GetClassWallPostsForStudent", r -> {
            int studentClassId = r.i("studentClassId"), courseId = r.i("courseId");
            LocalDate from = School.mdy(r.s("startDate")), to = School.mdy(r.s("endDate"));
            List<Integer> classIds = new ArrayList<>();
            for (JsonObject st : sc.children(r.user()))
                if (studentClassId == 0 || i(st.getAsJsonObject("Student"), "PK_Student_Class_ID") == studentClassId)
                    for (JsonObject tc : sc.classesOfStudent(st))
                        if (courseId == 0 || i(tc, "FK_Course_ID") == courseId) classIds.add(i(tc, "PK_Teacher_Class_ID"));
            return ErpRoutes.posts(sc, r, where(sc.posts, p -> classIds.contains(i(p, "PK_Teacher_Class_ID")) && School.inRange(s(p, "Post_Date"), from, to)));
        });

        srv.on("esc/GetStudentsOfParent esc/GetStudentsCourses", r -> {
            int uid = r.uid();
            JsonArray students = new JsonArray();
            for (JsonObject st : sc.children(r.user())) {
                JsonObject sj = sc.studentJson(st, r.lang());
                JsonArray courses = new JsonArray();
                for (JsonObject tc : sc.classesOfStudent(st)) courses.add(sc.courseJson(tc, st, uid, r.lang()));
                sj.add("Courses", courses);
                students.add(sj);
            }
            return o("Students", students);
        });

        srv.on("esc/GetTeacherClassDetails", r -> o("TeacherClass", sc.courseJson(ImRoutes.teacherClassOf(r), null, r.uid(), r.lang())));

        srv.on("esc/GetEmployeeDetails", r -> {
            r.user();
            JsonObject u = sc.user(r.i("employeeId"));
            if (u == null || !School.isEmployee(u)) throw new SchoolServer.Fail(-1, "Unknown employee");
            return o("Employee", sc.employeeJson(u, r.lang()));
        });

        srv.on("esc/GetTeacherAppointments", r -> {
            r.user();
            int teacher = r.i("teacherId");
            LocalDate from = School.mdy(r.s("startDate")), to = School.mdy(r.s("endDate"));
            JsonArray days = new JsonArray(), times = new JsonArray(), reserved = new JsonArray();
            List<Integer> seen = new ArrayList<>();
            for (JsonObject oh : where(sc.officeHours, x -> i(x, "FK_Teacher_ID") == teacher)) {
                if (!seen.contains(i(oh, "FK_Week_Day_ID"))) {
                    seen.add(i(oh, "FK_Week_Day_ID"));
                    days.add(o("FK_Week_Day_ID", i(oh, "FK_Week_Day_ID")));
                }
                times.add(School.slotJson(oh, i(oh, "FK_Week_Day_ID"), r.lang()));
            }
            for (JsonObject a : where(sc.appointments, a -> i(sc.officeHour(i(a, "FK_Teacher_Available_Time_Unit_ID")), "FK_Teacher_ID") == teacher
                    && School.inRange(s(a, "Date"), from, to)))
                reserved.add(School.merge(sc.appointmentJson(a, r.lang()), o("Appointment_Date", s(a, "Date"))));
            return o("AvailableAppointmentDays", days, "AvailableAppointmentTimes", times, "ReservedAppointments", reserved);
        });

        srv.on("esc/GetParentAppointments", r -> {
            JsonObject st = myStudent(r);
            JsonArray list = new JsonArray();
            List<JsonObject> mine = where(sc.appointments, a -> i(a, "FK_Student_ID") == i(st, "User_ID") && !School.date(a).isBefore(LocalDate.now()));
            mine.sort(Comparator.comparing(a -> s(a, "Date")));
            for (JsonObject a : mine) {
                JsonObject tc = sc.teacherClass(i(a, "PK_Teacher_Class_ID")), t = sc.user(i(tc, "FK_Teacher_ID")), slot = sc.appointmentJson(a, r.lang());
                list.add(o("PK_Parent_Teacher_Appointment_ID", i(a, "PK_Parent_Teacher_Appointment_ID"), "FK_Employee_ID", i(t, "User_ID"),
                        "Employee_Name", School.name(t, r.lang()), "Student_Name", School.name(st, r.lang()),
                        "Subject_Name", sc.lookup("subjects", i(tc, "FK_Subject_ID"), r.lang()), "PK_Teacher_Class_ID", i(tc, "PK_Teacher_Class_ID"),
                        "PK_Week_Day_ID", i(slot, "FK_Week_Day_ID"), "Timing", s(slot, "Timing"), "From_Time", s(slot, "From_Time"),
                        "To_Time", s(slot, "To_Time"), "Appointment_Date", s(slot, "Appointment_Date")));
            }
            return o("ParentAppointments", list);
        });

        srv.on("esc/ReserveTeacherAppointmentForParent", r -> {
            JsonObject st = myStudent(r), tc = ImRoutes.teacherClassOf(r), slot = sc.officeHour(r.i("teacherAvailableTimeUnitId"));
            LocalDate day = School.mdy(r.s("selectedDate"));
            if (!sc.classesOfStudent(st).contains(tc) || slot == null || i(slot, "FK_Teacher_ID") != i(tc, "FK_Teacher_ID")
                    || day == null || School.dow(day) != i(slot, "FK_Week_Day_ID") || day.isBefore(LocalDate.now()))
                return o("Status", -1, "Message", "This time is not available");
            if (!where(sc.appointments, a -> i(a, "FK_Teacher_Available_Time_Unit_ID") == i(slot, "PK_Teacher_Available_Time_Unit_ID")
                    && s(a, "Date").equals(day.toString())).isEmpty())
                return o("Status", 0, "Message", "This time is already reserved");
            int id = sc.newId();
            sc.appointments.add(o("PK_Parent_Teacher_Appointment_ID", id, "FK_Teacher_Available_Time_Unit_ID", i(slot, "PK_Teacher_Available_Time_Unit_ID"),
                    "PK_Teacher_Class_ID", i(tc, "PK_Teacher_Class_ID"), "FK_Student_ID", i(st, "User_ID"), "FK_Parent_ID", r.uid(),
                    "Parent_Email", r.s("parentEmail"), "Date", day.toString()));
            return o("Status", 1, "InsertedRecordId", id);
        });

        srv.on("esc/RemoveAppointment", r -> {
            JsonObject me = r.user();
            JsonObject a = School.find(sc.appointments, "PK_Parent_Teacher_Appointment_ID", r.i("parentTeacherAppointmentId"));
            if (a == null || !sc.children(me).contains(sc.user(i(a, "FK_Student_ID"))))
                return o("Status", -1, "RecordsDeleted", 0, "Message", "Unknown appointment");
            sc.appointments.remove(a);
            return o("Status", 1, "RecordsDeleted", 1);
        });

        srv.on("esc/GetStudentMarksAnnouncedPeriods", r -> {
            JsonObject st = myStudent(r);
            JsonArray list = new JsonArray();
            for (JsonObject p : sc.periods)
                if (!marks(sc, st, m -> i(m, "FK_Period_ID") == i(p, "FK_Period_ID")).isEmpty())
                    list.add(o("FK_Period_ID", i(p, "FK_Period_ID"), "Period_Sort", i(p, "Period_Sort"), "Period_Name", School.L(p, "Period_Name", r.lang())));
            return o("AvailablePeriods", list);
        });

        srv.on("esc/GetStudentMarksAnnouncedSubjects", r -> {
            JsonObject st = myStudent(r);
            JsonArray list = new JsonArray();
            for (JsonObject tc : sc.classesOfStudent(st))
                if (!marks(sc, st, m -> i(m, "PK_Teacher_Class_ID") == i(tc, "PK_Teacher_Class_ID")).isEmpty())
                    list.add(o("FK_Subject_ID", i(tc, "FK_Subject_ID"), "FK_Course_ID", i(tc, "FK_Course_ID"),
                            "Subject_Name", sc.lookup("subjects", i(tc, "FK_Subject_ID"), r.lang())));
            return o("AvailableSubjects", list);
        });

        srv.on("esc/GetStudentsMarks", r -> {
            JsonObject st = myStudent(r);
            int period = r.i("periodId"), subject = r.i("subjectId");
            JsonArray list = new JsonArray();
            for (JsonObject m : marks(sc, st, m -> period == 0 || i(m, "FK_Period_ID") == period)) {
                JsonObject tc = sc.teacherClass(i(m, "PK_Teacher_Class_ID")), p = School.find(sc.periods, "FK_Period_ID", i(m, "FK_Period_ID"));
                if (subject != 0 && i(tc, "FK_Subject_ID") != subject) continue;
                list.add(o("Student_Number", s(st.getAsJsonObject("Student"), "Student_Number"), "FK_Subject_ID", i(tc, "FK_Subject_ID"),
                        "FK_Student_Class_ID", i(st.getAsJsonObject("Student"), "PK_Student_Class_ID"), "FK_Period_ID", i(p, "FK_Period_ID"),
                        "FK_Course_ID", i(tc, "FK_Course_ID"), "Period_Sort", i(p, "Period_Sort"), "FK_Grade_ID", i(sc.sectionNames(i(tc, "FK_Class_ID"), r.lang()), "FK_Grade_ID"),
                        "Subject_Name", sc.lookup("subjects", i(tc, "FK_Subject_ID"), r.lang()), "Period_Name", School.L(p, "Period_Name", r.lang()),
                        "Mark_Letter", s(m, "Letter"), "Student_Course_Mark", s(m, "Mark"), "Max_Marks", s(m, "Max")));
            }
            JsonObject sj = sc.studentJson(st, r.lang());
            sj.add("Marks", list);
            return o("Students", List.of(sj));
        });

        srv.on("esc/GetStudentMarkDetails", r -> {
            JsonObject st = myStudent(r);
            JsonArray list = new JsonArray();
            for (JsonObject m : marks(sc, st, m -> i(m, "FK_Period_ID") == r.i("periodId"))) {
                JsonObject tc = sc.teacherClass(i(m, "PK_Teacher_Class_ID"));
                if (i(tc, "FK_Course_ID") != r.i("courseId")) continue;
                for (JsonElement d : m.getAsJsonArray("Divisions")) {
                    JsonArray row = d.getAsJsonArray();
                    list.add(o("Course_Division_Name", row.get("ar".equals(r.lang()) ? 1 : 0), "Student_Division_Mark", row.get(2), "Max_Mark", row.get(3),
                            "FK_Subject_ID", "" + i(tc, "FK_Subject_ID")));
                }
            }
            return o("MarkDetails", list);
        });

        srv.on("esc/InsertParentContacts", r -> {
            JsonObject me = r.user();
            if (r.i("parentId") != r.uid() || !School.isParent(me)) throw new SchoolServer.Fail(-1, "Unknown parent");
            JsonObject parent = me.getAsJsonObject("Parent");
            if (!parent.has("Contacts")) parent.add("Contacts", new JsonArray());
            for (JsonElement e : JsonParser.parseString(r.s("contactsJson")).getAsJsonObject().getAsJsonArray("Contacts")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                if (i(c, "PK_Contact_ID") == 0) c.addProperty("PK_Contact_ID", sc.newId());
                parent.getAsJsonArray("Contacts").add(c);
                if (i(c, "FK_Contact_Type_ID") == 3 && b(c, "Is_Main")) me.addProperty("User_Email", s(c, "Contact"));
            }
            return o("Status", 1);
        });

        srv.on("esc/SendTeacherEmail esc/SendTeacherEmailWithAttachment esc/SendEmailToTeacher", r -> {
            JsonObject me = r.user(), to = sc.user(r.i("teacherId", "employeeId", "receiverId", "userId"));
            if (to == null || !School.isEmployee(to) || s(to, "User_Email").isEmpty()) return o("Status", -1, "Message", "The teacher has no e-mail");
            JsonObject mail = o("Kind", "teacher", "To", s(to, "User_Email"), "To_User_ID", i(to, "User_ID"), "From", s(me, "User_Email"),
                    "From_User_ID", r.uid(), "Subject", r.s("subject", "emailSubject", "title"),
                    "Body", r.s("message", "body", "emailBody", "messageBody"), "Sent_Date", School.now());
            mail.add("Attachments", SchoolWebsiteRoutes.attachments(r.s("attachmentsJson")));
            sc.emails.add(mail);
            return o("Status", 1);
        });

        srv.on("esc/StudentMedicalLetterRequest", r -> new SchoolServer.Raw("application/pdf", pdf(s(sc.school, "Name_En"), r.s("studentNameAr"),
                List.of(s(sc.school, "Name_En"), "Sick leave letter", "Student: " + r.s("studentNameEn"), "Class: " + r.s("studentClass"),
                        "Date: " + LocalDate.now().format(School.DMY)))));

        srv.on("esc/GetUserPicture", r -> new SchoolServer.Raw("image/png", SchoolServer.png("outlook:" + r.s("displayName"))));
        srv.on("esc/GetStudentPictureByUserId_LQ", r -> new SchoolServer.Raw("image/png", SchoolServer.png("student:" + r.s("userId"))));
        srv.on("esc/GetEmployeePictureByUserId_LQ", r -> new SchoolServer.Raw("image/png", SchoolServer.png("employee:" + r.s("userId"))));
    }

    /** The caller's own student (or child) named by studentClassId. */
    static JsonObject myStudent(SchoolServer.Req r) {
        JsonObject st = r.school.studentByClassId(r.i("studentClassId"));
        if (st == null || !r.school.children(r.user()).contains(st)) throw new SchoolServer.Fail(-1, "Unknown student");
        return st;
    }

    /** The student's marks in announced periods that match. */
    static List<JsonObject> marks(School sc, JsonObject st, java.util.function.Predicate<JsonObject> match) {
        return where(sc.marks, m -> i(m, "FK_Student_ID") == i(st, "User_ID") && match.test(m)
                && b(School.find(sc.periods, "FK_Period_ID", i(m, "FK_Period_ID")), "Is_Announced"));
    }

    /** A one-page PDF with the given lines (Latin-1 text, Helvetica); the Arabic name goes in the document info. */
    static byte[] pdf(String title, String nameAr, List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 72 740 Td 26 TL");
        for (String line : lines) text.append(" (").append(latin(line)).append(") Tj T*");
        text.append(" ET");
        StringBuilder hex = new StringBuilder("FEFF");
        for (byte x : nameAr.getBytes(StandardCharsets.UTF_16BE)) hex.append(String.format("%02X", x));
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Title (" + latin(title) + ") /Subject <" + hex + "> >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int n = 0; n < objects.length; n++) {
            offsets.add(out.length());
            out.append(n + 1).append(" 0 obj\n").append(objects[n]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format("%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R /Info 6 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String latin(String v) {
        StringBuilder out = new StringBuilder();
        for (char c : v.toCharArray()) out.append(c > 255 ? '?' : c == '(' || c == ')' || c == '\\' ? "\\" + c : String.valueOf(c));
        return out.toString();
    }
}
