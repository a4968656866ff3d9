// Part of the replacement school server stand-in: SchoolWebsiteWebService routes (sign-in, tokens, notifications, support, software, lookups).
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static schoolserver.School.b;
import static schoolserver.School.i;
import static schoolserver.School.name;
import static schoolserver.School.o;
import static schoolserver.School.s;
import static schoolserver.School.where;

class SchoolWebsiteRoutes {
    static void register(SchoolServer srv) {
        School sc = srv.school;

        srv.on("sw/SignIn", r -> {
            JsonObject u = sc.userByName(r.s("userName"));
            if (u == null || !s(u, "Password").equals(r.s("password"))) return o("Status", 0, "Message", "Wrong user name or password");
            int software = r.s("softwareId").isEmpty() ? ("erp".equals(r.ctx) ? 7 : 4) : r.i("softwareId");
            JsonObject session = sc.newSession(u, software, r.ex.getRemoteAddress().getAddress().getHostAddress(), r.s("macAddress"));
            r.ex.getResponseHeaders().add("Set-Cookie", "token=" + s(session, "Token"));
            return o("Status", 1, "Token", s(session, "Token"), "TokenAttributes", sc.tokenAttributes(session));
        });

        srv.on("sw/GetTokenAttributes", r -> {
            r.user();
            JsonObject attributes = sc.tokenAttributes(r.session);
            if (!"1".equals(r.s("asArray"))) return o("Token", s(r.session, "Token"), "TokenAttributes", attributes);
            JsonElement roles = attributes.remove("User_Roles");
            JsonArray list = new JsonArray();
            attributes.entrySet().forEach(e -> list.add(o("User_Token_Attribute_Name", e.getKey(), "User_Token_Attribute_Value", e.getValue().getAsString())));
            return o("Token", s(r.session, "Token"), "TokenAttributes", list, "User_Roles", roles);
        });

        srv.on("sw/ValidatePassword", r -> o("Status", s(r.user(), "Password").equals(r.s("password")) ? 1 : 0));

        srv.on("sw/ChangePassword esc/ChangePassword", r -> {
            JsonObject u = r.user();
            if (!s(u, "Password").equals(r.s("oldPassword", "currentPassword", "password")))
                return o("Status", 0, "Message", "ar".equals(r.lang()) ? "كلمة المرور الحالية غير صحيحة" : "The current password is wrong");
            if (r.s("newPassword").isEmpty()) return o("Status", -1, "Message", "The new password is empty");
            u.addProperty("Password", r.s("newPassword"));
            return o("Status", 1);
        });

        srv.on("sw/SignOut", r -> {
            JsonObject session = sc.session(r.s("token"));
            if (session == null) return o("Status", -1, "AffectedTokens", 0, "Message", "Unknown token");
            session.addProperty("Active", false);
            return o("Status", 1, "AffectedTokens", 1);
        });

        srv.on("sw/ExpireUserToken", r -> {
            JsonObject target = sc.session(r.s("token"));
            if (target == null || i(target, "User_ID") != r.uid()) return o("Status", -1, "AffectedTokens", 0, "Message", "Unknown token");
            target.addProperty("Active", false);
            return o("Status", 1, "AffectedTokens", 1);
        });

        srv.on("sw/GetActiveUserTokens", r -> {
            int uid = r.uid(), software = r.i("softwareId");
            JsonArray tokens = new JsonArray();
            for (JsonObject x : where(sc.activeSessions(uid), x -> software == 0 || i(x, "FK_Software_ID") == software)) {
                JsonObject sw = School.find(sc.softwares, "PK_Software_ID", i(x, "FK_Software_ID"));
                tokens.add(o("FK_Software_ID", i(x, "FK_Software_ID"), "User_Token", s(x, "Token"), "User_IP", s(x, "User_IP"),
                        "Login_Date", java.time.LocalDateTime.parse(s(x, "Login_Date"), School.DT).format(School.DMY_HM),
                        "Login_Date_Raw", s(x, "Login_Date"), "Software_Name", School.L(sw, "Software_Name", r.lang()),
                        "Software_Name_En", s(sw, "Software_Name_En"), "Software_Name_Ar", s(sw, "Software_Name_Ar"),
                        "Software_Icon_Class", s(sw, "Software_Icon_Class"), "Is_Current", x == r.session));
            }
            return o("UserTokens", tokens, "RecordsCount", tokens.size());
        });

        srv.on("sw/GetActiveUserSoftware", r -> {
            List<JsonObject> active = sc.activeSessions(r.uid());
            JsonArray list = new JsonArray();
            for (JsonObject sw : sc.softwares)
                if (!where(active, x -> i(x, "FK_Software_ID") == i(sw, "PK_Software_ID")).isEmpty())
                    list.add(o("PK_Software_ID", i(sw, "PK_Software_ID"), "Software_Name", School.L(sw, "Software_Name", r.lang()),
                            "Software_Name_En", s(sw, "Software_Name_En"), "Software_Name_Ar", s(sw, "Software_Name_Ar")));
            return o("UserSoftwares", list);
        });

        srv.on("sw/UpdateFcmTokenOfTokenAttributes", r -> {
            r.user();
            r.session.addProperty("FCM_Token", r.s("fcmToken"));
            return o("Status", 1);
        });

        srv.on("sw/UpdateSoftwareVersionOfTokenAttributes", r -> {
            r.user();
            r.session.addProperty("Software_Version", r.s("softwareVersion"));
            return o("Status", 1);
        });

        srv.on("sw/RequestPasswordResetEmail", r -> {
            JsonObject u = sc.userByName(r.s("userName"));
            if (u == null) return o("Status", -1, "Message", "Unknown user");
            if (s(u, "User_Email").isEmpty()) return o("Status", 0, "Message", "No e-mail registered");
            sc.emails.add(o("Kind", "password-reset", "To", s(u, "User_Email"), "User_ID", i(u, "User_ID"), "SoftwareId", r.i("softwareId"),
                    "Subject", "Password reset", "Sent_Date", School.now()));
            return o("Status", 1);
        });

        // ---- notifications ----
        srv.on("sw/GetUserNotifications", r -> {
            List<JsonObject> list = notifications(sc, r.uid(), r.s("type"));
            Comparator<JsonObject> byDate = Comparator.comparing(n -> s(n, "Sent_Date"));
            list.sort("1".equals(r.s("prioritize"))
                    ? Comparator.<JsonObject>comparingInt(n -> i(n, "PK_Notification_Priority_ID")).thenComparing(byDate).reversed()
                    : byDate.reversed());
            JsonArray page = new JsonArray();
            School.page(list, r.i("pageNumber"), r.i("notificationsPerPage", "itemsPerPage")).forEach(n -> page.add(sc.notificationJson(n)));
            return o("Notifications", page, "recordsCount", list.size());
        });

        srv.on("sw/GetUserNotificationsUnreadCount", r ->
                o("UnreadCount", where(notifications(sc, r.uid(), r.s("type")), n -> !b(n, "Is_Seen")).size()));

        srv.on("sw/GetUserTotalNotificationsUnreadCount", r -> {
            int n = where(notifications(sc, r.uid(), "not-archived"), x -> !b(x, "Is_Seen")).size(), m = sc.unread(r.uid(), 0, 0);
            return o("UnreadCount", n + m, "NotificationsUnreadCount", n, "MessagesUnreadCount", m);
        });

        srv.on("sw/GetUserNotificationByRecipientId", r -> o("Notification", sc.notificationJson(notification(r))));

        srv.on("sw/MarkSeenUserNotification", r -> {
            notification(r).addProperty("Is_Seen", true);
            return o("Status", 1);
        });

        srv.on("sw/ArchiveUserNotification", r -> {
            boolean archived = "1".equals(r.s("isArchived"));
            notification(r).addProperty("Is_Archived", archived);
            return o("Status", 1, "RecordUpdated", 1, "RecordDetails", o("isArchived", archived));
        });

        srv.on("sw/DeleteUserNotification", r -> {
            sc.notifications.remove(notification(r));
            return o("Status", 1, "RecordUpdated", 1, "RecordDetails", o("isDeleted", true));
        });

        // ---- support, software, pages ----
        srv.on("sw/SendSupportRequestEmailWithAttachmentAndRefId sw/SendSupportRequestEmail", r -> {
            String to = s(sc.data.getAsJsonObject("supportEmails"), r.s("softwareId"));
            if (to.isEmpty()) return o("Status", -1, "Message", "The default e-mail is not set");
            JsonObject mail = o("Kind", "support", "To", to, "SenderName", r.s("senderName"), "SenderEmail", r.s("senderEmail"),
                    "SenderPhone", r.s("senderPhone"), "Message", r.s("senderMessage"), "RefId", r.i("refId"), "SoftwareId", r.i("softwareId"),
                    "Lang", r.lang(), "User_ID", r.session == null ? 0 : i(r.session, "User_ID"), "Sent_Date", School.now());
            mail.add("Attachments", attachments(r.s("attachmentsJson")));
            sc.emails.add(mail);
            return o("Status", 1);
        });

        srv.on("sw/GetAllowedFileExtensions", r -> {
            JsonArray list = new JsonArray();
            sc.data.getAsJsonArray("allowedExtensions").forEach(e -> list.add(o("Type", e.getAsJsonArray().get(0), "Extension", e.getAsJsonArray().get(1))));
            return o("AllowedExtensions", list);
        });

        srv.on("sw/GetSoftwarePrivacyPolicyUrl", r -> o("URL", sc.baseUrl + "/pages/privacy-policy?softwareId=" + r.i("softwareId") + "&lang=" + r.lang()));
        srv.on("sw/GetSoftwareTermsAndConditionsUrl", r -> o("URL", sc.baseUrl + "/pages/terms-and-conditions?softwareId=" + r.i("softwareId") + "&lang=" + r.lang()));

        srv.on("sw/GetLatestSoftwareVersionDetails", r -> {
            JsonObject sw = School.find(sc.softwares, "PK_Software_ID", r.i("softwareId"));
            if (sw == null || !sw.has("Version")) return o("Status", -1, "Message", "Unknown software");
            String[] v = s(sw, "Version").split("\\.");
            String released = s(sw, "Version_Release_Date");
            return o("SoftwareVersion", o("PK_Software_Version_ID", i(sw, "PK_Software_Version_ID"), "FK_Software_ID", i(sw, "PK_Software_ID"),
                    "Version_Major", Integer.parseInt(v[0]), "Version_Minor", Integer.parseInt(v[1]), "Version_Patch", Integer.parseInt(v[2]),
                    "Is_Under_Maintenance", b(sw, "Is_Under_Maintenance"),
                    "Version_Description", s(sw, "ar".equals(r.lang()) ? "Version_Description_AR" : "Version_Description_EN"),
                    "Version_Description_EN", s(sw, "Version_Description_EN"), "Version_Description_AR", s(sw, "Version_Description_AR"),
                    "Version_Release_Date", released.substring(8, 10) + "/" + released.substring(5, 7) + "/" + released.substring(0, 4),
                    "Version_Release_Date_raw", released));
        });

        // ---- lookups ----
        srv.on("sw/GetAreas", r -> {
            JsonArray govs = new JsonArray();
            for (JsonElement g : sc.lookups.getAsJsonArray("governorates")) {
                JsonArray row = g.getAsJsonArray(), areas = new JsonArray();
                int gov = row.get(0).getAsInt();
                for (JsonElement a : row.get(3).getAsJsonArray())
                    areas.add(o("areaId", a.getAsJsonArray().get(0), "areaName", name(a.getAsJsonArray(), r.lang()), "governorateId", gov));
                govs.add(o("governorateId", gov, "governorateName", name(row, r.lang()), "Areas", areas));
            }
            return o("Governorates", govs);
        });
        lookup(srv, "GetBanks", "banks", "Banks", "bankId", "bankName");
        lookup(srv, "GetDegrees", "degrees", "Degrees", "degreeId", "degreeName");
        lookup(srv, "GetJobTitles", "jobTitles", "JobTitles", "jobTitleId", "jobTitleName");
        lookup(srv, "GetMartialStatus", "maritalStatuses", "MartialStatuses", "martialStatusId", "martialStatusName");
        lookup(srv, "GetContactTypes", "contactTypes", "ContactTypes", "contactTypeId", "contactTypeName");
    }

    private static void lookup(SchoolServer srv, String route, String table, String key, String idKey, String nameKey) {
        srv.on("sw/" + route, r -> {
            JsonArray list = new JsonArray();
            String search = r.s("searchText").toLowerCase();
            for (JsonElement e : srv.school.lookups.getAsJsonArray(table)) {
                JsonArray row = e.getAsJsonArray();
                if (!name(row, r.lang()).toLowerCase().contains(search)) continue;
                JsonObject item = o(idKey, row.get(0), nameKey, name(row, r.lang()));
                if (row.size() > 3) item.add("dataType", row.get(3));
                list.add(item);
            }
            return o(key, list);
        });
    }

    /** The user's notifications; type "archived" / "not-archived" filters, anything else gives the not-archived ones. */
    static List<JsonObject> notifications(School sc, int uid, String type) {
        boolean archived = "archived".equals(type);
        return new ArrayList<>(where(sc.notifications, n -> i(n, "User_ID") == uid && (b(n, "Is_Archived") == archived || "all".equals(type))));
    }

    static JsonObject notification(SchoolServer.Req r) {
        int uid = r.uid();
        JsonObject n = School.find(r.school.notifications, "PK_Notification_Recipient_ID", r.i("notificationRecipientId"));
        if (n == null || i(n, "User_ID") != uid) throw new SchoolServer.Fail(-1, "Unknown notification");
        return n;
    }

    /** {"Attachments":[{attachmentBase64String, attachmentFileNameExtension}]} as stored attachments (name, size, base64). */
    static JsonArray attachments(String json) {
        JsonArray out = new JsonArray();
        if (json.isEmpty()) return out;
        for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("Attachments")) {
            String b64 = s(e.getAsJsonObject(), "attachmentBase64String");
            out.add(o("FileName", s(e.getAsJsonObject(), "attachmentFileNameExtension"), "Size", Base64.getMimeDecoder().decode(b64).length, "Base64", b64));
        }
        return out;
    }
}
