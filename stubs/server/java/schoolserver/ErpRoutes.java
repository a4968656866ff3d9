// Part of the replacement school server stand-in: ErpWebService routes (menu, teacher classes, class wall, teacher appointments) and the wall routes shared with EschoolWebService.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static schoolserver.School.i;
import static schoolserver.School.ints;
import static schoolserver.School.o;
import static schoolserver.School.s;
import static schoolserver.School.where;

class ErpRoutes {
    static void register(SchoolServer srv) {
        School sc = srv.school;

        srv.on("erp/GetNavigationMenu", r -> {
            JsonObject u = r.user();
            JsonArray forms = new JsonArray();
            for (JsonObject f : menu(sc, u, r.i("formParentId")))
                forms.add(o("PK_Form_ID", i(f, "PK_Form_ID"), "Form_Order", i(f, "Form_Order"), "Form_Name", School.L(f, "Form_Name", r.lang()),
                        "Form_URL", i(f, "FK_Form_Type_ID") == 8 ? sc.baseUrl + s(f, "Form_URL") : s(f, "Form_URL"),
                        "Icon_Class_Name", s(f, "Icon_Class_Name"), "FK_Form_Type_ID", i(f, "FK_Form_Type_ID"),
                        "Icon_RGBA_Value", s(f, "Icon_RGBA_Value"), "Badge_Count", badge(sc, u, f)));
            return o("Forms", forms);
        });

        srv.on("erp/GetTeacherClasses", r -> {
            int uid = r.uid();
            JsonArray list = new JsonArray();
            for (JsonObject tc : sc.classesOfTeacher(uid)) list.add(sc.teacherClassJson(tc, uid, r.lang()));
            return o("TeacherClasses", list);
        });

        srv.on("erp/GetTeacherClassDetails", r -> {
            int uid = r.uid();
            JsonObject tc = ImRoutes.teacherClassOf(r), out = sc.teacherClassJson(tc, uid, r.lang());
            JsonArray students = new JsonArray();
            for (JsonObject st : sc.studentsOf(tc)) {
                JsonObject sj = sc.studentJson(st, r.lang());
                JsonArray parents = new JsonArray();
                int total = 0;
                for (JsonObject p : sc.parentsOf(st)) {
                    JsonObject pj = sc.parentJson(p, r.lang());
                    int unread = sc.unread(uid, i(p, "User_ID"), i(tc, "PK_Teacher_Class_ID"));
                    pj.addProperty("Unread", unread);
                    total += unread;
                    parents.add(pj);
                }
                sj.add("Parents", parents);
                sj.addProperty("TotalUnreadMessages", total);
                students.add(sj);
            }
            out.add("Students", students);
            return o("TeacherClass", out);
        });

        srv.on("erp/GetTeacherClassUnreadMessagesCount", r -> o("UnreadCount", sc.unread(r.uid(), 0, i(ImRoutes.teacherClassOf(r), "PK_Teacher_Class_ID"))));

        srv.on("erp/GetClassesWallPostsForTeacher", r -> {
            int uid = r.uid(), tcId = r.i("teacherClassId");
            LocalDate from = School.mdy(r.s("startDate")), to = School.mdy(r.s("endDate"));
            return posts(sc, r, where(sc.posts, p -> sc.teacherOf(p) == uid
                    && (tcId == 0 || i(p, "PK_Teacher_Class_ID") == tcId) && School.inRange(s(p, "Post_Date"), from, to)));
        });

        srv.on("erp/AddWallPost", r -> {
            int uid = r.uid();
            JsonObject tc = ImRoutes.teacherClassOf(r);
            if (i(tc, "FK_Teacher_ID") != uid) throw new SchoolServer.Fail(-1, "Not the teacher of this class");
            int id = sc.newId();
            String picture = r.s("postPictureBase64String"), image = null;
            if (!picture.isEmpty() && !picture.equals("0")) {
                byte[] bytes = Base64.getMimeDecoder().decode(picture);
                image = "post_" + id + (bytes.length > 1 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? ".png" : ".jpg");
                sc.files.put("DynamicImages/" + image, bytes);
            }
            sc.posts.add(o("PK_Teacher_Class_Post_ID", id, "PK_Teacher_Class_ID", i(tc, "PK_Teacher_Class_ID"), "PK_User_ID", uid,
                    "Post", r.s("post"), "Post_Date", School.now(), "ImageName", image, "Likes", List.of(), "Viewers", List.of(), "Comments", List.of()));
            return o("Status", 1, "InsertedRecordId", id);
        });

        srv.on("erp/DeleteWallPost", r -> {
            JsonObject p = post(r);
            if (i(p, "PK_User_ID") != r.uid()) return o("Status", -1, "UpdatedRecords", 0, "Message", "Only the author can delete the post");
            sc.posts.remove(p);
            return o("Status", 1, "UpdatedRecords", 1);
        });

        srv.on("erp/GetWallPostAndComments esc/GetWallPostAndComments", r -> {
            int uid = r.uid();
            JsonObject p = post(r);
            if (i(p, "PK_User_ID") != uid && !ints(p, "Viewers").contains(uid)) p.getAsJsonArray("Viewers").add(uid);
            JsonObject out = sc.postJson(p, uid, r.lang());
            out.add("Comments", comments(sc, p, r.lang()));
            return o("WallPost", out);
        });

        srv.on("erp/GetWallPostComments esc/GetWallPostComments", r -> o("Comments", comments(sc, post(r), r.lang())));

        srv.on("erp/AddWallPostLike esc/AddWallPostLike", r -> {
            int uid = r.uid();
            JsonObject p = post(r);
            int at = ints(p, "Likes").indexOf(uid);
            if (at < 0) p.getAsJsonArray("Likes").add(uid);
            else p.getAsJsonArray("Likes").remove(at);
            return o("Status", 1, "PostIsLiked", at < 0, "Likes_Count", p.getAsJsonArray("Likes").size());
        });

        srv.on("erp/GetWallPostLikesDetails esc/GetWallPostLikesDetails", r -> {
            r.user();
            JsonArray list = new JsonArray();
            for (int id : ints(post(r), "Likes")) {
                JsonObject u = sc.user(id);
                list.add(o("FK_User_ID", id, "FK_Table_ID", School.tableId(u), "User_Details", o("Name", School.name(u, r.lang()),
                        "Name_En", s(u, "Display_Name_En"), "Name_Ar", s(u, "Display_Name_Ar"), "User_Type", School.userType(u, r.lang()))));
            }
            return o("Users_Liked_Post", list);
        });

        srv.on("erp/AddWallPostComment esc/AddWallPostComment", r -> {
            int id = sc.newId(), uid = r.uid();
            post(r).getAsJsonArray("Comments").add(o("PK_Teacher_Class_Post_Comment_ID", id, "FK_User_ID", uid, "Comment", r.s("comment"), "Comment_Date", School.now()));
            return o("Status", 1, "InsertedRecordId", id);
        });

        srv.on("erp/UpdateWallPostComment esc/UpdateWallPostComment", r -> {
            JsonObject c = comment(r)[1];
            if (i(c, "FK_User_ID") != r.uid()) return o("Status", -1, "UpdatedRecords", 0, "Message", "Only the author can edit the comment");
            c.addProperty("Comment", r.s("comment"));
            return o("Status", 1, "UpdatedRecords", 1);
        });

        srv.on("erp/RemoveWallPostComment esc/RemoveWallPostComment", r -> {
            JsonObject[] pc = comment(r);
            if (i(pc[1], "FK_User_ID") != r.uid() && i(pc[0], "PK_User_ID") != r.uid())
                return o("Status", -1, "UpdatedRecords", 0, "Message", "Only the author can remove the comment");
            pc[0].getAsJsonArray("Comments").remove(pc[1]);
            return o("Status", 1, "UpdatedRecords", 1);
        });

        srv.on("erp/GetTeacherAppointments", r -> {
            int uid = r.uid(), tcId = r.i("teacherClassId");
            LocalDate from = School.mdy(r.s("startDate")), to = School.mdy(r.s("endDate"));
            List<JsonObject> list = where(sc.appointments, a -> sc.teacherOf(a) == uid
                    && (tcId == 0 || i(a, "PK_Teacher_Class_ID") == tcId) && School.inRange(s(a, "Date"), from, to));
            list.sort(Comparator.comparing((JsonObject a) -> s(a, "Date") + s(sc.officeHour(i(a, "FK_Teacher_Available_Time_Unit_ID")), "From_Time")).reversed());
            JsonArray page = new JsonArray();
            for (JsonObject a : School.page(list, r.i("pageNumber"), r.i("itemsPerPage")))
                page.add(School.merge(sc.appointmentJson(a, r.lang()), o("Parent", sc.parentJson(sc.user(i(a, "FK_Parent_ID")), r.lang()),
                        "Student", sc.studentJson(sc.user(i(a, "FK_Student_ID")), r.lang()),
                        "TeacherClass", sc.teacherClassJson(sc.teacherClass(i(a, "PK_Teacher_Class_ID")), uid, r.lang()))));
            return o("TeacherAppointments", page, "recordsCount", list.size());
        });
    }

    static List<JsonObject> menu(School sc, JsonObject u, int parentId) {
        List<JsonObject> list = where(sc.menu, f -> i(f, "FK_Parent_Form_ID") == parentId
                && (ints(f, "Roles").isEmpty() || ints(f, "Roles").stream().anyMatch(ints(u, "Roles")::contains)));
        list.sort(Comparator.comparingInt(f -> i(f, "Form_Order")));
        return list;
    }

    static int badge(School sc, JsonObject u, JsonObject f) {
        int uid = i(u, "User_ID");
        if (i(f, "FK_Form_Type_ID") == 10) return menu(sc, u, i(f, "PK_Form_ID")).stream().mapToInt(c -> badge(sc, u, c)).sum();
        if (s(f, "Form_URL").equals("/android/erp/teacher/classes")) return sc.unread(uid, 0, 0);
        if (s(f, "Form_URL").equals("/android/erp/teacher/appointments"))
            return where(sc.appointments, a -> sc.teacherOf(a) == uid
                    && !School.date(a).isBefore(LocalDate.now())).size();
        return 0;
    }

    /** A page of wall posts, newest first (postsPerPage, pageNumber from 1). */
    static JsonObject posts(School sc, SchoolServer.Req r, List<JsonObject> list) {
        int uid = r.uid();
        list.sort(Comparator.comparing((JsonObject p) -> s(p, "Post_Date")).reversed());
        JsonArray page = new JsonArray();
        for (JsonObject p : School.page(list, r.i("pageNumber"), r.i("postsPerPage"))) page.add(sc.postJson(p, uid, r.lang()));
        return o("Posts", page, "recordsCount", list.size());
    }

    static JsonObject post(SchoolServer.Req r) {
        JsonObject p = School.find(r.school.posts, "PK_Teacher_Class_Post_ID", r.i("teacherClassPostId"));
        if (p == null) throw new SchoolServer.Fail(-1, "Unknown post");
        return p;
    }

    /** {post, comment} for teacherClassPostCommentId. */
    static JsonObject[] comment(SchoolServer.Req r) {
        for (JsonObject p : r.school.posts)
            for (JsonElement c : p.getAsJsonArray("Comments"))
                if (i(c.getAsJsonObject(), "PK_Teacher_Class_Post_Comment_ID") == r.i("teacherClassPostCommentId"))
                    return new JsonObject[]{p, c.getAsJsonObject()};
        throw new SchoolServer.Fail(-1, "Unknown comment");
    }

    static JsonArray comments(School sc, JsonObject p, String lang) {
        List<JsonObject> list = new ArrayList<>();
        p.getAsJsonArray("Comments").forEach(c -> list.add(c.getAsJsonObject()));
        list.sort(Comparator.comparing(c -> s(c, "Comment_Date")));
        JsonArray out = new JsonArray();
        list.forEach(c -> out.add(sc.commentJson(c, lang)));
        return out;
    }
}
