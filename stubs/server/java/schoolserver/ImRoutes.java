// Part of the replacement school server stand-in: instant-messaging routes of SchoolWebsiteWebService, pushing hub events as state changes.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static schoolserver.School.b;
import static schoolserver.School.i;
import static schoolserver.School.o;
import static schoolserver.School.s;
import static schoolserver.School.where;

class ImRoutes {
    static final int LOADING = 4711, DONE = 4713, FAILED = 4715;

    static void register(SchoolServer srv) {
        School sc = srv.school;
        Hub hub = srv.hub;

        srv.on("sw/GetRecentInstantMessagesOfUser", r -> {
            JsonObject me = r.user();
            int uid = r.uid();
            boolean byStudent = "grouped".equals(r.s("viewType"));
            // conversations keyed by partner and class, newest last message first
            Map<String, List<JsonObject>> talks = new LinkedHashMap<>();
            List<JsonObject> mine = where(sc.messages, m -> i(m, "FK_Reciever_ID") != 0 && (i(m, "FK_Sender_ID") == uid || i(m, "FK_Reciever_ID") == uid));
            mine.sort(Comparator.comparing((JsonObject m) -> s(m, "Sent_Date")).reversed());
            for (JsonObject m : mine) {
                int partner = i(m, "FK_Sender_ID") == uid ? i(m, "FK_Reciever_ID") : i(m, "FK_Sender_ID");
                talks.computeIfAbsent(partner + "/" + i(m, "Teacher_Class_ID"), k -> new ArrayList<>()).add(m);
            }
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            for (List<JsonObject> talk : talks.values()) {
                JsonObject last = talk.get(0);
                JsonObject partner = sc.user(i(last, "FK_Sender_ID") == uid ? i(last, "FK_Reciever_ID") : i(last, "FK_Sender_ID"));
                JsonObject tc = sc.teacherClass(i(last, "Teacher_Class_ID"));
                JsonObject student = studentBetween(sc, me, partner, tc);
                JsonObject names = tc == null ? null : sc.sectionNames(i(tc, "FK_Class_ID"), r.lang());
                String classTitle = tc == null ? "" : s(names, "Grade_Name") + "-" + s(names, "Class_Name_En");
                String key = byStudent ? "s" + (student == null ? 0 : i(student, "User_ID")) : "c" + (tc == null ? 0 : i(tc, "PK_Teacher_Class_ID"));
                JsonObject group = groups.computeIfAbsent(key, k -> byStudent && student != null
                        ? o("Group_Title", School.name(student, r.lang()), "Group_Subtitle", classTitle, "Thumbnail", School.thumbnail(student),
                        "Thumbnail_Type", "Student_Dynamic_Images", "FK_Gender_ID", i(student, "FK_Gender_ID"), "IM_Users", new JsonArray())
                        : o("Group_Title", tc == null ? ("ar".equals(r.lang()) ? "أخرى" : "Other") : classTitle,
                        "Group_Subtitle", tc == null ? "" : School.L(tc, "Course_Name", r.lang()), "Thumbnail", "null",
                        "Thumbnail_Type", "Group_Dynamic_Images", "FK_Gender_ID", 0, "IM_Users", new JsonArray()));
                int unread = where(talk, m -> i(m, "FK_Reciever_ID") == uid && !b(m, "Is_Seen")).size();
                String subtitle1 = School.isEmployee(partner) ? School.L(partner.getAsJsonObject("Employee"), "Job_Title", r.lang())
                        : student == null ? School.userType(partner, r.lang()) : School.name(student, r.lang());
                group.getAsJsonArray("IM_Users").add(o("User_ID", i(partner, "User_ID"), "Teacher_Class_ID", tc == null ? 0 : i(tc, "PK_Teacher_Class_ID"),
                        "FK_Student_Class_ID", student == null ? 0 : i(student.getAsJsonObject("Student"), "PK_Student_Class_ID"),
                        "Total_Messages_Count", talk.size(), "Total_Unread_Messages_Count", unread, "PK_Last_Instant_Message_ID", i(last, "PK_Instant_Message_ID"),
                        "User_Display_Name", School.name(partner, r.lang()), "User_Subtitle_1", subtitle1, "User_Subtitle_2", classTitle,
                        "Thumbnail", School.thumbnail(partner), "Thumbnail_Type", School.thumbnailType(partner), "Last_Message", s(last, "Message"),
                        "Last_Message_Sent_Date", s(last, "Sent_Date"), "Last_Message_Sent_Date_Raw", s(last, "Sent_Date")));
                group.addProperty("Total_Messages_Count", i(group, "Total_Messages_Count") + talk.size());
                group.addProperty("Total_Unread_Messages_Count", i(group, "Total_Unread_Messages_Count") + unread);
            }
            return o("Recent_Messages", new ArrayList<>(groups.values()), "Overall_Messages_Count",
                    o("Total_Messages_Count", mine.size(), "Total_Unread_Messages_Count", sc.unread(uid, 0, 0)));
        });

        srv.on("sw/GetUserStatusForIM", r -> {
            r.user();
            JsonObject u = other(r, r.i("userId"));
            int uid = i(u, "User_ID"), online = hub.connections(uid);
            int tokens = where(sc.sessions, x -> i(x, "User_ID") == uid).size() + (u.has("Last_Seen_Date") ? 1 : 0);
            int active = sc.activeSessions(uid).size();
            return o("Is_Online", online > 0, "Latest_Tokens_Count", tokens, "Online_Tokens_Count", online,
                    "Offline_Tokens_Count", Math.max(0, active - online), "User_Last_Seen_Date", s(u, "Last_Seen_Date"));
        });

        srv.on("sw/CheckUserHasActiveSmartDevice", r -> {
            r.user();
            JsonObject u = other(r, r.i("userId"));
            boolean device = b(u, "Has_Smart_Device") || !where(sc.activeSessions(i(u, "User_ID")),
                    x -> i(x, "FK_Software_ID") == 7 || i(x, "FK_Software_ID") == 4).isEmpty();
            return o("HasSmartDevice", device);
        });

        srv.on("sw/GetInstantMessagesOfUserWithTeacherClassDetails sw/GetInstantMessagesOfUser sw/GetUserInstantMessages", r -> {
            JsonObject me = r.user(), other = other(r, r.i("receiverId", "userId"));
            int uid = r.uid(), oid = i(other, "User_ID"), tcId = r.i("teacherClassId");
            List<JsonObject> list = where(sc.messages, m -> (tcId == 0 || i(m, "Teacher_Class_ID") == tcId)
                    && (i(m, "FK_Sender_ID") == uid && i(m, "FK_Reciever_ID") == oid || i(m, "FK_Sender_ID") == oid && i(m, "FK_Reciever_ID") == uid));
            boolean enabled = sc.related(me, other) || !list.isEmpty();
            JsonObject out = history(list, r, sc);
            out.addProperty("IsChatEnabled", enabled);
            out.add("ChatDisabledMessage", enabled ? null : o("Message", "ar".equals(r.lang())
                    ? "المحادثة متاحة فقط بين المعلمين وأولياء أمور طلابهم" : "Chat is open only between teachers and the parents of their students"));
            JsonObject tc = sc.teacherClass(tcId);
            if (tc != null) out.add("TeacherClass", sc.teacherClassJson(tc, uid, r.lang()));
            return out;
        });

        srv.on("sw/GetInstantMessagesOfTeacherClass", r -> {
            int uid = r.uid();
            JsonObject tc = teacherClassOf(r);
            JsonObject out = history(where(sc.messages, m -> i(m, "FK_Reciever_ID") == 0 && i(m, "Teacher_Class_ID") == i(tc, "PK_Teacher_Class_ID")), r, sc);
            out.addProperty("IsChatEnabled", i(tc, "FK_Teacher_ID") == uid);
            out.add("ChatDisabledMessage", i(tc, "FK_Teacher_ID") == uid ? null : o("Message", "Only the class teacher can message the class"));
            return out;
        });

        srv.on("sw/InsertInstantMessageWithAttachmentReferenceAndNotification sw/InsertInstantMessage", r -> {
            JsonObject me = r.user(), other = other(r, r.i("receiverId"));
            JsonObject m = message(sc, me, i(other, "User_ID"), r.i("teacherClassId"), r.s("message"), attachment(r.s("attachmentDetailsJson"), sc), 0);
            broadcast(sc, hub, m, me);
            hub.push(r.uid(), "broadmyowncastMessage", s(m, "Message"), i(other, "User_ID"), i(m, "PK_Instant_Message_ID"), attachmentString(m));
            return o("Status", 1, "InsertedRecordId", i(m, "PK_Instant_Message_ID"), "AttachmentDetails", m.get("AttachmentDetails"));
        });

        srv.on("sw/InsertTeacherClassInstantMessageWithAttachmentReferenceAndNotification sw/InsertTeacherClassInstantMessage sw/InsertTeacherClassInstantMessageWithNotification", r -> {
            JsonObject me = r.user(), tc = teacherClassOf(r);
            if (i(tc, "FK_Teacher_ID") != r.uid()) throw new SchoolServer.Fail(-1, "Not the teacher of this class");
            int kinship = r.i("parentTypeId");
            JsonObject classMsg = message(sc, me, 0, i(tc, "PK_Teacher_Class_ID"), r.s("message"), attachment(r.s("attachmentDetailsJson"), sc), 0);
            classMsg.addProperty("Is_BroadCasted", true);
            List<JsonObject> parents = new ArrayList<>();
            for (JsonObject st : sc.studentsOf(tc))
                for (JsonObject p : sc.parentsOf(st))
                    if (!parents.contains(p) && (kinship == 0 || i(p.getAsJsonObject("Parent"), "FK_Kinship_ID") == kinship)) parents.add(p);
            JsonElement att = classMsg.get("AttachmentDetails");
            for (JsonObject p : parents) {
                JsonObject copy = message(sc, me, i(p, "User_ID"), i(tc, "PK_Teacher_Class_ID"), s(classMsg, "Message"), att.isJsonNull() ? null : att.getAsJsonObject().deepCopy(), i(classMsg, "PK_Instant_Message_ID"));
                copy.addProperty("Is_BroadCasted", true);
                broadcast(sc, hub, copy, me);
            }
            hub.push(r.uid(), "broadmyowncastMessage", s(classMsg, "Message"), 0, i(classMsg, "PK_Instant_Message_ID"), attachmentString(classMsg));
            return o("Status", 1, "InsertedRecordId", i(classMsg, "PK_Instant_Message_ID"), "ReceiversCount", parents.size());
        });

        srv.on("sw/MarkAllMessagesSeenWithNotification sw/MarkMessagesSeen", r -> {
            int uid = r.uid(), other = r.i("receiverId");
            int n = 0;
            for (JsonObject m : sc.messages)
                if (i(m, "FK_Sender_ID") == other && i(m, "FK_Reciever_ID") == uid && !b(m, "Is_Seen")) {
                    seen(m);
                    n++;
                }
            hub.push(other, "allmessagesseen", uid);
            return o("Status", 1, "UpdatedRecords", n);
        });

        srv.on("sw/MarkMessageSeenWithNotification sw/MarkMessageSeen", r -> {
            int uid = r.uid();
            JsonObject m = School.find(sc.messages, "PK_Instant_Message_ID", r.i("instantMessageId"));
            if (m == null || i(m, "FK_Reciever_ID") != uid) throw new SchoolServer.Fail(-1, "Unknown message");
            seen(m);
            hub.push(i(m, "FK_Sender_ID"), "messageseen", uid, i(m, "PK_Instant_Message_ID"));
            return o("Status", 1);
        });

        srv.on("sw/UploadInstantMessageAttachment", r -> {
            int uid = r.uid();
            JsonObject m = School.find(sc.messages, "PK_Instant_Message_ID", r.i("instantMessageId"));
            if (m == null || i(m, "FK_Sender_ID") != uid || attachmentString(m) == null)
                throw new SchoolServer.Fail(-1, "No attachment expected for this message");
            JsonObject upload = JsonParser.parseString(r.s("attachmentJson")).getAsJsonObject();
            String file = s(upload, "FileNameAndExtension");
            List<JsonObject> copies = where(sc.messages, c -> i(c, "Parent_Message_ID") == i(m, "PK_Instant_Message_ID"));
            setStatus(sc, hub, m, copies, LOADING, null, 0);
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(s(upload, "FileBase64String"));
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            if (bytes.length == 0 || typeOf(sc, file) == 0) {
                setStatus(sc, hub, m, copies, FAILED, null, 0);
            } else {
                String url = "DynamicFiles/IM/" + i(m, "PK_Instant_Message_ID") + "/" + file.replaceAll("[^A-Za-z0-9._-]", "_");
                sc.files.put(url, bytes);
                setStatus(sc, hub, m, copies, DONE, url, bytes.length);
            }
            return o("Status", 1, "AttachmentDetails", m.get("AttachmentDetails"));
        });

        srv.on("sw/GetIMAttachmentAllowedFileTypesExtensions", r -> {
            JsonArray types = new JsonArray();
            int id = 1;
            for (JsonElement e : sc.data.getAsJsonArray("imFileTypes")) {
                JsonObject t = e.getAsJsonObject();
                JsonArray ext = new JsonArray();
                for (JsonElement x : t.getAsJsonArray("Extensions")) ext.add(o("PK_File_Type_Extension_ID", id++, "File_Type_Extension", x));
                types.add(o("PK_File_Type_ID", i(t, "PK_File_Type_ID"), "File_Type_Name", School.L(t, "File_Type_Name", r.lang()), "Extensions", ext));
            }
            return o("File_Types", types);
        });

        srv.on("sw/GetUserProfileForIm", r -> {
            JsonObject me = r.user(), u = other(r, r.i("userId", "receiverId"));
            String lang = r.lang();
            JsonObject profile = o("User_ID", i(u, "User_ID"), "Display_Name", School.name(u, lang), "Display_Name_En", s(u, "Display_Name_En"),
                    "Display_Name_Ar", s(u, "Display_Name_Ar"), "User_Name", s(u, "User_Name"), "Email", s(u, "User_Email"),
                    "User_Type", School.userType(u, lang), "FK_Table_ID", School.tableId(u), "FK_Gender_ID", i(u, "FK_Gender_ID"),
                    "Thumbnail", School.thumbnail(u), "Thumbnail_Type", School.thumbnailType(u), "Picture_Url", sc.pictureUrl(u),
                    "Is_Online", hub.connections(i(u, "User_ID")) > 0, "User_Last_Seen_Date", s(u, "Last_Seen_Date"));
            if (School.isEmployee(u)) profile.add("Employee", sc.employeeJson(u, lang));
            if (School.isParent(u)) profile.add("Parent", sc.parentJson(u, lang));
            JsonArray students = new JsonArray();
            List<String> names = new ArrayList<>();
            boolean relatedToUser = sc.related(me, u);
            for (JsonObject st : School.isParent(u) ? sc.children(u) : School.isStudent(u) ? List.of(u) : List.<JsonObject>of())
                if (sc.related(me, st) || relatedToUser) {
                    JsonObject sj = sc.studentJson(st, lang);
                    students.add(sj);
                    names.add(School.name(st, lang) + " (" + s(sj, "Grade_Name") + "-" + s(sj, "Class_Name_En") + ")");
                }
            profile.add("Students", students);
            profile.addProperty("User_Display_Name", School.name(u, lang));
            profile.addProperty("User_Subtitle_1", School.isEmployee(u) ? School.L(u.getAsJsonObject("Employee"), "Job_Title", lang) : School.userType(u, lang));
            profile.addProperty("User_Subtitle_2", School.isEmployee(u) ? s(u, "User_Email") : String.join(", ", names));
            return o("UserProfile", profile);
        });
    }

    /** The user a route names; unknown ids end the request. */
    static JsonObject other(SchoolServer.Req r, int id) {
        JsonObject u = r.school.user(id);
        if (u == null) throw new SchoolServer.Fail(-1, "Unknown user");
        return u;
    }

    static JsonObject teacherClassOf(SchoolServer.Req r) {
        JsonObject tc = r.school.teacherClass(r.i("teacherClassId"));
        if (tc == null) throw new SchoolServer.Fail(-1, "Unknown class");
        return tc;
    }

    /** The student a teacher-parent (or teacher-student) conversation is about, within the class. */
    static JsonObject studentBetween(School sc, JsonObject a, JsonObject b, JsonObject tc) {
        if (tc == null) return null;
        for (JsonObject st : sc.studentsOf(tc))
            if (st == a || st == b || sc.parentsOf(st).contains(a) || sc.parentsOf(st).contains(b)) return st;
        return null;
    }

    static JsonObject history(List<JsonObject> list, SchoolServer.Req r, School sc) {
        list.sort(Comparator.comparing((JsonObject m) -> s(m, "Sent_Date")).thenComparing(m -> i(m, "PK_Instant_Message_ID")).reversed());
        int pageNumber = Math.max(1, r.i("pageNumber")), perPage = r.i("messagesPerPage") == 0 ? 15 : r.i("messagesPerPage");
        JsonArray page = new JsonArray();
        int sno = (pageNumber - 1) * perPage;
        for (JsonObject m : School.page(list, pageNumber, perPage)) page.add(sc.messageJson(m, ++sno));
        return o("Status", 1, "recordsCount", list.size(), "Messages", page);
    }

    static JsonObject message(School sc, JsonObject sender, int receiverId, int teacherClassId, String text, JsonObject attachment, int parentMessageId) {
        JsonObject m = o("PK_Instant_Message_ID", sc.newId(), "FK_Sender_ID", i(sender, "User_ID"), "FK_Reciever_ID", receiverId,
                "Teacher_Class_ID", teacherClassId, "Message", text, "Sent_Date", School.now(), "Is_Seen", false, "Is_BroadCasted", false,
                "Parent_Message_ID", parentMessageId, "AttachmentDetails", attachment);
        sc.messages.add(m);
        return m;
    }

    static void broadcast(School sc, Hub hub, JsonObject m, JsonObject sender) {
        hub.push(i(m, "FK_Reciever_ID"), "broadcastMessage", s(m, "Message"), i(sender, "User_ID"), i(m, "PK_Instant_Message_ID"),
                s(sender, "Display_Name_Ar"), s(sender, "Display_Name_En"), sc.pictureUrl(sender), i(m, "Teacher_Class_ID"), attachmentString(m));
    }

    static String attachmentString(JsonObject m) {
        JsonElement a = m.get("AttachmentDetails");
        return a == null || a.isJsonNull() ? null : SchoolServer.GSON.toJson(a);
    }

    /** AttachmentDetails for an insert's attachmentDetailsJson ("" = none), waiting for its upload. */
    static JsonObject attachment(String json, School sc) {
        if (json == null || json.isEmpty()) return null;
        JsonObject in = JsonParser.parseString(json).getAsJsonObject();
        String file = s(in, "FileNameAndExtension");
        int type = typeOf(sc, file);
        return o("FileId", sc.newId(), "FileURL", "", "FileIconURL", "Images/FileIcons/" + extension(file) + ".png", "FileSizeFriendly", "",
                "FileTypeId", type == 0 ? 9 : type, "FileUploadStatusId", LOADING, "FileUploadStatusMessageEn", "Waiting for upload",
                "FileUploadStatusMessageAr", "بانتظار الرفع", "FileNameAndExtension", file, "FileNameEn", s(in, "FileNameEn"), "FileNameAr", s(in, "FileNameAr"),
                "FileDescriptionEn", s(in, "FileDescriptionEn"), "FileDescriptionAr", s(in, "FileDescriptionAr"));
    }

    static String extension(String file) {
        return file.contains(".") ? file.substring(file.lastIndexOf('.') + 1).toLowerCase() : "";
    }

    /** PK_File_Type_ID whose extensions include the file's, 0 if not allowed. */
    static int typeOf(School sc, String file) {
        for (JsonElement e : sc.data.getAsJsonArray("imFileTypes"))
            for (JsonElement x : e.getAsJsonObject().getAsJsonArray("Extensions"))
                if (x.getAsString().equals(extension(file))) return i(e.getAsJsonObject(), "PK_File_Type_ID");
        return 0;
    }

    static void setStatus(School sc, Hub hub, JsonObject m, List<JsonObject> copies, int status, String url, int size) {
        String[] text = status == DONE ? new String[]{"Uploaded", "تم الرفع"} : status == FAILED ? new String[]{"Upload failed", "فشل الرفع"} : new String[]{"Uploading", "جار الرفع"};
        List<JsonObject> all = new ArrayList<>(copies);
        all.add(0, m);
        for (JsonObject x : all) {
            JsonObject a = x.getAsJsonObject("AttachmentDetails");
            a.addProperty("FileUploadStatusId", status);
            a.addProperty("FileUploadStatusMessageEn", text[0]);
            a.addProperty("FileUploadStatusMessageAr", text[1]);
            if (url != null) {
                a.addProperty("FileURL", url);
                a.addProperty("FileSizeFriendly", size < 1024 ? size + " B" : String.format("%.1f KB", size / 1024.0));
            }
        }
        int tc = i(m, "Teacher_Class_ID");
        hub.push(i(m, "FK_Sender_ID"), "myAttachmentStatusChanged", i(m, "PK_Instant_Message_ID"), tc, attachmentString(m));
        for (JsonObject x : all)
            if (i(x, "FK_Reciever_ID") != 0)
                hub.push(i(x, "FK_Reciever_ID"), "attachmentStatusChanged", i(x, "FK_Sender_ID"), i(x, "PK_Instant_Message_ID"), tc, attachmentString(x));
    }

    static void seen(JsonObject m) {
        m.addProperty("Is_Seen", true);
        m.addProperty("Seen_Date", School.now());
    }
}
