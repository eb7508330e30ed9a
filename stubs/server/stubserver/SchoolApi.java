// Stand-in for the school's API server (the back end behind the app's ApiInterface, /api/<method>):
// keeps the school's records, loaded from stubs/seed.json, and answers every call from them and from
// what the app stored before, in the JSON keys of the app's pojo classes. Day fields of the seed are
// offsets from the day the server starts, so its dates never go stale.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class SchoolApi {

    /** A call the app made wrongly (missing or malformed field): answered with HTTP 400. */
    static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    /** One leave: a teacher's own (owner = teacher id) or a student's (owner = student id). */
    private static final class Leave {
        int id, owner;
        String subject, reason, status;
        LocalDate from, to;

        boolean covers(LocalDate d) {
            return !d.isBefore(from) && !d.isAfter(to);
        }
    }

    /** A day's check-in and check-out of a staff member (HH:mm:ss). */
    private static final class Punch {
        int id;
        String in, out;
    }

    // Date formats the screens parse: notices, leaves, exams and the school's expiry
    private static final DateTimeFormatter LONG = DateTimeFormatter.ofPattern("MMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH);
    // ApplyLeaveActivity sends "May 7, 2025" (and "MAr" for March)
    private static final DateTimeFormatter PICKED = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("MMM d, yyyy").toFormatter(Locale.ENGLISH);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private static final DateTimeFormatter QR_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.ENGLISH);
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

    private final JsonObject seed;
    private final String media;
    private final LocalDate start = LocalDate.now();
    private final JsonObject school;
    private final Map<Integer, JsonObject> teachers = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> students = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> classes = new LinkedHashMap<>();
    private final Map<Integer, Integer> classOfDivision = new HashMap<>();
    private final Map<Integer, JsonObject> divisions = new HashMap<>();
    private final Map<Integer, JsonObject> subjects = new HashMap<>();
    private final List<Leave> leaves = new ArrayList<>();
    private final List<Leave> studentLeaves = new ArrayList<>();
    private final Map<String, Punch> punches = new HashMap<>();
    /** "yyyy-MM-dd classId divisionId" -> student id -> P, A or L, as saveStudentAttendance stored it. */
    private final Map<String, Map<Integer, String>> marks = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    SchoolApi(String seedJson, String servicesUrl) {
        seed = JsonParser.parseString(seedJson).getAsJsonObject();
        media = servicesUrl + "media/";
        school = seed.getAsJsonObject("school");
        for (JsonElement e : seed.getAsJsonArray("teachers")) {
            JsonObject t = e.getAsJsonObject();
            t.addProperty("pic", url(s(t, "pic")));
            JsonArray docs = new JsonArray();
            for (JsonElement d : t.getAsJsonArray("documents")) docs.add(url(d.getAsString()));
            t.add("documents", docs);
            teachers.put(i(t, "id"), t);
        }
        for (JsonElement e : seed.getAsJsonArray("classes")) {
            JsonObject c = e.getAsJsonObject();
            classes.put(i(c, "id"), c);
            for (JsonElement d : c.getAsJsonArray("divisions")) {
                divisions.put(i(d.getAsJsonObject(), "id"), d.getAsJsonObject());
                classOfDivision.put(i(d.getAsJsonObject(), "id"), i(c, "id"));
            }
            for (JsonElement sub : c.getAsJsonArray("subjects")) subjects.put(i(sub.getAsJsonObject(), "id"), sub.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("students")) students.put(i(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("leaves")) leaves.add(leave(e.getAsJsonObject(), "userId"));
        for (JsonElement e : seed.getAsJsonArray("studentLeaves")) studentLeaves.add(leave(e.getAsJsonObject(), "studentId"));
        punchPastDays();
    }

    /** A call for another school: answered with status false. */
    private static final class OtherSchool extends RuntimeException {
        private static final long serialVersionUID = 1L;

        OtherSchool(String id) {
            super("No such school: " + id);
        }
    }

    /** The answer to /api/<method>, or null for a method the school's server does not have. */
    synchronized JsonObject call(String method, Map<String, String> p) {
        try {
            return answer(method, p);
        } catch (OtherSchool e) {
            return fail(e.getMessage());
        }
    }

    private JsonObject answer(String method, Map<String, String> p) {
        switch (method) {
            case "teacherLogin": return teacherLogin(p);
            case "loaHomeData": return homeData(p);
            case "lastUsed": return lastUsed(p);
            case "getCompleteAttendance": return completeAttendance(p);
            case "saveAttendance": return saveAttendance(p);
            case "loadProfile": return profile(p);
            case "loadDocument": return documents(p);
            case "principalImage": return principalImage(p);
            case "saveRecord": return saveRecord(p);
            case "applyLeave": return applyLeave(p);
            case "loadLeaves": return loadLeaves(p);
            case "loadClassList": return classList(p);
            case "loadDivisionList": return divisionList(p);
            case "androidTeacherSubjectList": return subjectList(p);
            case "loadStudentList": return studentList(p);
            case "saveStudentAttendance": return saveStudentAttendance(p);
            case "loadStudentProfile": return studentProfile(p);
            case "loadStudentLeaves": return loadStudentLeaves(p);
            case "changeLeaveStatus": return changeLeaveStatus(p);
            case "loadExamList": return examList(p);
            case "loadExamTimeTable": return examTimeTable(p);
            case "loadGalleryAlbum": return galleryAlbums(p);
            case "loadTGalleryAlbumData": return galleryItems(p);
            case "loadTutorialAlbum": return tutorialAlbums(p);
            case "loadTutorialAlbumData": return tutorialVideos(p);
            case "loadHolodays": return holidays(p);
            case "loadSchoolInfo": return schoolInfo(p);
            case "noticeList": return notices(p);
            case "getTeacherTimeTable": return timeTable(p);
            case "staffList": return staffList(p);
            default: return null;
        }
    }

    // ---- sign-in and home ----

    private JsonObject teacherLogin(Map<String, String> p) {
        String digits = text(p, "mobile").replaceAll("\\D", "");
        for (JsonObject t : teachers.values()) {
            String mobile = s(t, "mobile");
            if (digits.equals(mobile) || digits.equals(s(t, "dialCode") + mobile)) {
                String otp = String.valueOf(100000 + random.nextInt(900000));
                t.addProperty("otp", otp);
                JsonObject d = new JsonObject();
                d.addProperty("id", i(t, "id"));
                d.addProperty("firstName", s(t, "firstName"));
                d.addProperty("lastName", s(t, "lastName"));
                d.addProperty("mobile", mobile);
                d.addProperty("dialCode", s(t, "dialCode"));
                d.addProperty("otp", otp);
                d.addProperty("profilePic", s(t, "pic"));
                d.addProperty("schoolId", i(school, "id"));
                d.addProperty("schoolName", s(school, "name"));
                d.addProperty("schoolLogo", url(s(school, "logo")));
                d.addProperty("roleId", i(t, "roleId"));
                d.addProperty("roleName", s(t, "role"));
                return ok(d);
            }
        }
        return fail("The number " + digits + " is not registered with " + s(school, "name"));
    }

    private JsonObject homeData(Map<String, String> p) {
        JsonObject t = staff(p);
        if (t == null) return fail("No such staff member in this school");
        LocalDate day = date(p, "date");
        JsonObject d = new JsonObject();
        JsonArray all = new JsonArray(), present = new JsonArray();
        for (JsonObject other : teachers.values()) {
            all.add(idOnly(i(other, "id")));
            Punch pu = punches.get(key(i(other, "id"), day));
            if (pu != null) present.add(idOnly(i(other, "id")));
        }
        d.add("allStaff", all);
        d.add("presentStaff", present);
        d.addProperty("img", s(t, "pic"));
        Punch pu = punches.get(key(i(t, "id"), day));
        if (pu != null) {
            JsonObject a = new JsonObject();
            a.addProperty("id", pu.id);
            a.addProperty("inTime", pu.in);
            if (pu.out != null) a.addProperty("outTime", pu.out);
            a.addProperty("minute", minutes(pu));
            d.add("attendanceData", a);
        }
        return ok(d);
    }

    private JsonObject lastUsed(Map<String, String> p) {
        JsonObject t = teachers.get(num(p, "userId"));
        if (t == null) return fail("No such user");
        String now = LocalDateTime.now().format(STAMP);
        t.addProperty("lastUsed", now);
        return ok(now);
    }

    /** Per-day records of a month: P (or HD under 5 hours) from the punches, WO, L (accepted leave), A. */
    private JsonObject completeAttendance(Map<String, String> p) {
        if (!"1".equals(p.get("type"))) return fail("Only staff attendance (type 1) is kept here");
        JsonObject t = teachers.get(num(p, "userId"));
        if (t == null) return fail("No such staff member");
        YearMonth month = month(p);
        LocalDate today = LocalDate.now();
        JsonArray rows = new JsonArray();
        // the records begin on the first day of the month before the server started
        LocalDate first = month.atDay(1).isBefore(recordsBegin()) ? recordsBegin() : month.atDay(1);
        for (LocalDate d = first; !d.isAfter(month.atEndOfMonth()) && !d.isAfter(today); d = d.plusDays(1)) {
            Punch pu = punches.get(key(i(t, "id"), d));
            String status;
            if (pu != null) status = pu.out != null && minutes(pu) < 300 ? "HD" : "P";
            else if (offDay(d)) status = "WO";
            else if (onLeave(leaves, i(t, "id"), d)) status = "L";
            else if (d.isBefore(today)) status = "A";
            else continue; // today, not checked in yet
            int m = pu == null ? 0 : minutes(pu);
            JsonObject r = new JsonObject();
            r.addProperty("date", d.toString());
            r.addProperty("day", d.getDayOfWeek().getDisplayName(java.time.format.TextStyle.SHORT, Locale.ENGLISH));
            r.addProperty("status", status);
            r.addProperty("intime", pu == null ? "-" : pu.in);
            r.addProperty("outtime", pu == null || pu.out == null ? "-" : pu.out);
            r.addProperty("hours", String.format(Locale.ENGLISH, "%d:%02d", m / 60, m % 60));
            r.addProperty("minutes", m);
            rows.add(r);
        }
        if (rows.size() == 0) return fail("No attendance recorded for " + month.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH)));
        JsonObject name = idOnly(i(t, "id"));
        name.addProperty("firstName", s(t, "firstName"));
        name.addProperty("lastName", s(t, "lastName"));
        JsonObject d = new JsonObject();
        d.add("staff", rows);
        d.add("staffName", name);
        return ok(d);
    }

    /** QR check-in (checkIn "true") then check-out ("false") for the day of dateTime. */
    private JsonObject saveAttendance(Map<String, String> p) {
        JsonObject t = staff(p);
        if (t == null) return fail("No such staff member in this school");
        LocalDateTime at = stamp(p, "dateTime");
        try {
            JsonObject qr = JsonParser.parseString(text(p, "qrData")).getAsJsonObject();
            if (!String.valueOf(i(school, "id")).equals(s(qr, "schoolId")) || !LocalDate.parse(s(qr, "date"), QR_DATE).equals(at.toLocalDate()))
                return fail("This is not today's QR code of " + s(school, "name"));
        } catch (RuntimeException e) {
            return fail("Invalid QR code");
        }
        String key = key(i(t, "id"), at.toLocalDate());
        Punch pu = punches.get(key);
        String time = at.toLocalTime().format(HMS);
        switch (text(p, "checkIn").toLowerCase(Locale.ROOT)) {
            case "true":
                if (pu != null) return fail("You have already checked in today at " + pu.in);
                pu = new Punch();
                pu.id = nextId++;
                pu.in = time;
                punches.put(key, pu);
                return ok("Checked in at " + time);
            case "false":
                if (pu == null) return fail("Check in first");
                if (pu.out != null) return fail("Attendance for today is done");
                if (time.compareTo(pu.in) < 0) return fail("Check-out time is before the check-in time");
                pu.out = time;
                return ok("Checked out at " + time + " after " + minutes(pu) + " minutes");
            default:
                throw new BadRequest("checkIn must be true or false");
        }
    }

    // ---- own profile ----

    private JsonObject profile(Map<String, String> p) {
        JsonObject t = teachers.get(num(p, "userId"));
        if (t == null) return fail("No such user");
        JsonObject d = new JsonObject();
        d.addProperty("userId", i(t, "id"));
        d.addProperty("firstName", s(t, "firstName"));
        d.addProperty("lastName", s(t, "lastName"));
        d.addProperty("role", s(t, "role"));
        d.addProperty("email", s(t, "email"));
        d.addProperty("mobileNo", s(t, "mobile"));
        d.addProperty("imgUrl", s(t, "pic"));
        for (String k : new String[]{"name", "city", "state", "country", "pin"}) d.addProperty(k, s(t.getAsJsonObject("address"), k));
        for (String k : new String[]{"bankName", "ifscCode", "branch", "accNo"}) d.addProperty(k, s(t.getAsJsonObject("bank"), k));
        return ok(d);
    }

    private JsonObject documents(Map<String, String> p) {
        JsonObject t = teachers.get(num(p, "userId"));
        if (t == null) return fail("No such user");
        // always a list (possibly empty): ProfileActivity keeps it for EditDocumentActivity
        return ok(imgUrls(t.getAsJsonArray("documents")));
    }

    private JsonObject principalImage(Map<String, String> p) {
        JsonObject t = teachers.get(num(p, "userId"));
        if (t == null) return fail("No such user");
        String img = text(p, "imgUrl").trim();
        if (img.isEmpty()) return fail("No image");
        t.addProperty("pic", img);
        return ok("Profile photo saved");
    }

    /** kind 1: email; 2: address JSON (name, city, state, country, pin); 3: bank JSON; 4: documents JSON, added. */
    private JsonObject saveRecord(Map<String, String> p) {
        JsonObject t = teachers.get(num(p, "userId"));
        if (t == null) return fail("No such user");
        String value = text(p, "value").trim();
        try {
            switch (num(p, "kind")) {
                case 1:
                    if (!value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Invalid email");
                    t.addProperty("email", value);
                    return ok("Email saved");
                case 2:
                    return copyFields(JsonParser.parseString(value).getAsJsonObject(), t.getAsJsonObject("address"),
                            "Address", "name", "city", "state", "country", "pin");
                case 3:
                    return copyFields(JsonParser.parseString(value).getAsJsonObject(), t.getAsJsonObject("bank"),
                            "Bank details", "bankName", "ifscCode", "branch", "accNo");
                case 4:
                    JsonArray added = JsonParser.parseString(value).getAsJsonArray();
                    if (added.size() == 0) return fail("No documents to save");
                    for (JsonElement e : added) {
                        if (s(e.getAsJsonObject(), "imgUrl").isEmpty()) return fail("A document has no imgUrl");
                    }
                    for (JsonElement e : added) t.getAsJsonArray("documents").add(s(e.getAsJsonObject(), "imgUrl"));
                    return ok(added.size() + " documents saved");
                default:
                    return fail("Unknown record kind " + p.get("kind"));
            }
        } catch (RuntimeException e) {
            return fail("The value is not the JSON this kind needs");
        }
    }

    private JsonObject copyFields(JsonObject from, JsonObject to, String what, String... keys) {
        for (String k : keys) if (s(from, k).trim().isEmpty()) return fail(what + ": " + k + " can not be empty");
        for (String k : keys) to.addProperty(k, s(from, k).trim());
        return ok(what + " saved");
    }

    // ---- own leaves ----

    private JsonObject applyLeave(Map<String, String> p) {
        JsonObject t = staff(p);
        if (t == null) return fail("No such staff member in this school");
        String title = text(p, "title").trim(), description = text(p, "description").trim();
        if (title.isEmpty() || description.isEmpty()) return fail("Title and description can not be empty");
        Leave l = new Leave();
        try {
            l.from = LocalDate.parse(text(p, "fromDate").trim(), PICKED);
            l.to = LocalDate.parse(text(p, "toDate").trim(), PICKED);
        } catch (RuntimeException e) {
            return fail("Pick the from and to dates");
        }
        if (l.to.isBefore(l.from)) return fail("The to date is before the from date");
        l.id = nextId++;
        l.owner = i(t, "id");
        l.subject = title;
        l.reason = description;
        l.status = "Pending";
        leaves.add(l);
        return ok("Leave applied");
    }

    /** The teacher's leaves that touch the month (1-12) of year. */
    private JsonObject loadLeaves(Map<String, String> p) {
        JsonObject t = teachers.get(num(p, "userId"));
        if (t == null) return fail("No such user");
        YearMonth month = month(p);
        JsonArray list = new JsonArray();
        List<Leave> sorted = new ArrayList<>(leaves);
        sorted.sort(Comparator.comparing(l -> l.from));
        for (Leave l : sorted) {
            if (l.owner != i(t, "id") || l.to.isBefore(month.atDay(1)) || l.from.isAfter(month.atEndOfMonth())) continue;
            JsonObject o = idOnly(l.id);
            o.addProperty("subject", l.subject);
            o.addProperty("reason", l.reason);
            o.addProperty("leaveDate", l.from.atStartOfDay().format(LONG));
            o.addProperty("tillDate", l.to.atStartOfDay().format(LONG));
            o.addProperty("status", l.status);
            JsonObject who = idOnly(i(t, "id"));
            who.addProperty("firstName", s(t, "firstName"));
            who.addProperty("lastName", s(t, "lastName"));
            who.addProperty("imgUrl", s(t, "pic"));
            JsonObject role = idOnly(i(t, "roleId"));
            role.addProperty("roleName", s(t, "role"));
            who.add("roleId", role);
            o.add("detailsId", who);
            list.add(o);
        }
        return list.size() == 0 ? fail("No leaves in " + month.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH))) : ok(list);
    }

    // ---- classes, divisions, subjects, students ----

    private JsonObject classList(Map<String, String> p) {
        JsonObject t = staff(p);
        if (t == null) return fail("No such staff member in this school");
        JsonArray list = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("teaches")) {
            JsonObject c = classes.get(i(e.getAsJsonObject(), "classId"));
            JsonObject o = idOnly(i(c, "id"));
            o.addProperty("className", s(c, "className"));
            list.add(o);
        }
        return list.size() == 0 ? fail("No class is assigned to you") : ok(list);
    }

    private JsonObject divisionList(Map<String, String> p) {
        JsonObject taught = taught(p);
        if (taught == null) return fail("You do not teach this class");
        JsonArray list = new JsonArray();
        for (JsonElement id : taught.getAsJsonArray("divisionIds")) list.add(divisions.get(id.getAsInt()).deepCopy());
        return ok(list);
    }

    private JsonObject subjectList(Map<String, String> p) {
        JsonObject taught = taught(p);
        if (taught == null) return fail("You do not teach this class");
        JsonArray list = new JsonArray();
        for (JsonElement id : taught.getAsJsonArray("subjectIds")) list.add(subjects.get(id.getAsInt()).deepCopy());
        return ok(list);
    }

    /** Students of a division, with the day's status: L on an accepted leave, else what was saved. */
    private JsonObject studentList(Map<String, String> p) {
        checkSchool(p);
        int classId = num(p, "classId"), divisionId = num(p, "divisionId");
        if (!Integer.valueOf(classId).equals(classOfDivision.get(divisionId))) return fail("No such class and division");
        LocalDate day = date(p, "date");
        Map<Integer, String> saved = marks.getOrDefault(day + " " + classId + " " + divisionId, new HashMap<>());
        JsonArray list = new JsonArray();
        for (JsonObject st : inDivision(divisionId)) {
            JsonObject o = new JsonObject();
            o.addProperty("sudId", i(st, "id"));
            o.addProperty("studentDetailsId", i(st, "detailsId"));
            o.addProperty("studName", s(st, "firstName") + " " + s(st, "lastName"));
            o.addProperty("rollno", String.valueOf(i(st, "rollNo")));
            o.addProperty("profilePic", studentPic(st));
            String status = onLeave(studentLeaves, i(st, "id"), day) ? "L" : saved.get(i(st, "id"));
            if (status != null) o.addProperty("status", status);
            list.add(o);
        }
        return list.size() == 0 ? fail("No students in this division") : ok(list);
    }

    /** attendance: JSON list of StudentList; a row without status was shown as present. */
    private JsonObject saveStudentAttendance(Map<String, String> p) {
        JsonObject taught = taught(p);
        int divisionId = num(p, "divisionId"), subjectId = num(p, "subjectId");
        if (taught == null || !contains(taught.getAsJsonArray("divisionIds"), divisionId))
            return fail("You do not teach this class and division");
        if (!contains(taught.getAsJsonArray("subjectIds"), subjectId)) return fail("You do not teach this subject in this class");
        LocalDate day = stamp(p, "dateTime").toLocalDate();
        Map<Integer, String> sheet = new TreeMap<>();
        try {
            for (JsonElement e : JsonParser.parseString(text(p, "attendance")).getAsJsonArray()) {
                JsonObject row = e.getAsJsonObject();
                JsonObject st = students.get(i(row, "sudId"));
                if (st == null || i(st, "divisionId") != divisionId) return fail("Student " + s(row, "sudId") + " is not in this division");
                String status = s(row, "status").isEmpty() ? "P" : s(row, "status").toUpperCase(Locale.ROOT);
                if (!status.matches("[PAL]")) return fail("Unknown status " + status);
                sheet.put(i(st, "id"), onLeave(studentLeaves, i(st, "id"), day) ? "L" : status.equals("L") ? "A" : status);
            }
        } catch (RuntimeException e) {
            return fail("The attendance is not a list of students");
        }
        if (sheet.isEmpty()) return fail("No students in the attendance");
        marks.put(day + " " + num(p, "classId") + " " + divisionId, sheet);
        return ok("Attendance of " + sheet.size() + " students saved for " + s(subjects.get(subjectId), "subjectName"));
    }

    private JsonObject studentProfile(Map<String, String> p) {
        JsonObject st = students.get(num(p, "studentId"));
        if (st == null) return fail("No such student");
        JsonObject d = new JsonObject();
        d.addProperty("id", i(st, "id"));
        d.addProperty("firstName", s(st, "firstName"));
        d.addProperty("lastName", s(st, "lastName"));
        d.addProperty("emailid", (s(st, "firstName") + "." + s(st, "lastName")).toLowerCase(Locale.ROOT) + "@students.greenvalley.example");
        d.addProperty("mobileNo", s(st, "mobile"));
        d.addProperty("imgUrl", studentPic(st));
        d.addProperty("addName", s(st, "street"));
        JsonObject a = school.getAsJsonObject("address");
        for (String k : new String[]{"city", "state", "country", "pinCode"}) d.addProperty(k, s(a, k));
        d.addProperty("bloodGroup", s(st, "blood"));
        JsonArray docs = new JsonArray();
        for (JsonElement doc : seed.getAsJsonArray("studentDocuments")) docs.add(url(doc.getAsString() + "-" + i(st, "id") + ".jpg"));
        JsonObject data = new JsonObject();
        data.add("studData", d);
        data.add("studDocu", imgUrls(docs));
        return ok(data);
    }

    // ---- student leaves ----

    /** Leaves of the students in the divisions the teacher teaches, newest first. */
    private JsonObject loadStudentLeaves(Map<String, String> p) {
        JsonObject t = teachers.get(num(p, "userId"));
        if (t == null) return fail("No such user");
        List<Leave> sorted = new ArrayList<>(studentLeaves);
        sorted.sort(Comparator.comparing((Leave l) -> l.from).reversed());
        JsonArray list = new JsonArray();
        for (Leave l : sorted) {
            JsonObject st = students.get(l.owner);
            if (!teachesDivision(t, i(st, "divisionId"))) continue;
            JsonObject o = idOnly(l.id);
            o.addProperty("userDetailsId", i(st, "detailsId"));
            o.addProperty("studName", s(st, "firstName") + " " + s(st, "lastName"));
            o.addProperty("photo", studentPic(st));
            o.addProperty("subject", l.subject);
            o.addProperty("reson", l.reason);
            o.addProperty("fromDate", l.from.format(SHORT));
            o.addProperty("tillDate", l.to.format(SHORT));
            o.addProperty("status", l.status);
            list.add(o);
        }
        return list.size() == 0 ? fail("No leave applications") : ok(list);
    }

    private JsonObject changeLeaveStatus(Map<String, String> p) {
        int id = num(p, "leaveId");
        String status = text(p, "status").trim().toLowerCase(Locale.ROOT);
        if (status.startsWith("accept")) status = "Accepted";
        else if (status.startsWith("reject")) status = "Rejected";
        else return fail("The status must be Accepted or Rejected");
        for (Leave l : studentLeaves) {
            if (l.id != id) continue;
            if (!"Pending".equals(l.status)) return fail("This leave is already " + l.status);
            l.status = status;
            return ok("Leave " + status);
        }
        return fail("No such leave");
    }

    // ---- exams, gallery, tutorials, holidays, school, notices, timetable, staff ----

    /** An exam runs from 12:00 AM of its first paper's day to 11:59:59 PM of its last. */
    private JsonObject examList(Map<String, String> p) {
        checkSchool(p);
        int classId = num(p, "classId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("exams")) if (i(e.getAsJsonObject(), "classId") == classId) found.add(e.getAsJsonObject());
        found.sort(Comparator.comparing(this::firstPaper));
        JsonArray list = new JsonArray();
        for (JsonObject x : found) {
            JsonObject id = idOnly(i(x, "id"));
            id.addProperty("examName", s(x, "examName"));
            id.addProperty("fromDate", firstPaper(x).atStartOfDay().format(LONG));
            id.addProperty("toDate", lastPaper(x).atTime(23, 59, 59).format(LONG));
            id.addProperty("access", "class");
            id.addProperty("classId", classId);
            JsonObject o = idOnly(i(x, "id"));
            o.addProperty("access", "class");
            o.add("examID", id);
            list.add(o);
        }
        return list.size() == 0 ? fail("No exams for this class") : ok(list);
    }

    private JsonObject examTimeTable(Map<String, String> p) {
        int examId = num(p, "examId"), classId = num(p, "classId");
        for (JsonElement e : seed.getAsJsonArray("exams")) {
            JsonObject x = e.getAsJsonObject();
            if (i(x, "id") != examId || i(x, "classId") != classId) continue;
            JsonArray list = new JsonArray();
            int n = 0;
            for (JsonElement pe : x.getAsJsonArray("papers")) {
                JsonObject paper = pe.getAsJsonObject();
                JsonObject o = idOnly(examId * 100 + ++n);
                o.addProperty("subid", i(paper, "subjectId"));
                o.addProperty("subjectname", s(subjects.get(i(paper, "subjectId")), "subjectName"));
                o.addProperty("examDate", day(i(paper, "day")).format(SHORT));
                o.addProperty("starttime", clock(s(paper, "start")));
                o.addProperty("endtime", clock(s(paper, "end")));
                o.addProperty("totalmarks", s(paper, "total"));
                o.addProperty("miniMarks", s(paper, "min"));
                list.add(o);
            }
            return ok(list);
        }
        return fail("No such exam for this class");
    }

    private JsonObject galleryAlbums(Map<String, String> p) {
        checkSchool(p);
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("galleryAlbums")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject o = idOnly(i(a, "id"));
            o.addProperty("albumName", s(a, "albumName"));
            String cover = "";
            for (JsonElement item : a.getAsJsonArray("items")) if (cover.isEmpty() && !item.getAsString().endsWith(".mp4")) cover = url(item.getAsString());
            o.addProperty("coverphoto", cover);
            o.addProperty("imgCount", a.getAsJsonArray("items").size());
            list.add(o);
        }
        return list.size() == 0 ? fail("No albums") : ok(list);
    }

    private JsonObject galleryItems(Map<String, String> p) {
        int id = num(p, "albumId");
        for (JsonElement e : seed.getAsJsonArray("galleryAlbums")) {
            JsonObject a = e.getAsJsonObject();
            if (i(a, "id") != id) continue;
            JsonArray urls = new JsonArray();
            for (JsonElement item : a.getAsJsonArray("items")) urls.add(url(item.getAsString()));
            return ok(imgUrls(urls));
        }
        return fail("No such album");
    }

    private JsonObject tutorialAlbums(Map<String, String> p) {
        checkSchool(p);
        int classId = num(p, "classId");
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("tutorialAlbums")) {
            JsonObject a = e.getAsJsonObject();
            if (i(a, "classId") != classId) continue;
            JsonObject o = idOnly(i(a, "id"));
            o.addProperty("tutorial", s(a, "tutorial"));
            o.addProperty("coverphoto", url(s(a, "cover")));
            o.addProperty("imgCount", a.getAsJsonArray("videos").size());
            list.add(o);
        }
        return list.size() == 0 ? fail("No tutorials for this class") : ok(list);
    }

    private JsonObject tutorialVideos(Map<String, String> p) {
        checkSchool(p);
        int id = num(p, "albumId");
        for (JsonElement e : seed.getAsJsonArray("tutorialAlbums")) {
            JsonObject a = e.getAsJsonObject();
            if (i(a, "id") != id) continue;
            JsonArray list = new JsonArray();
            for (JsonElement v : a.getAsJsonArray("videos")) {
                JsonObject o = new JsonObject();
                o.addProperty("imgUrl", url(s(v.getAsJsonObject(), "file")));
                o.addProperty("description", s(v.getAsJsonObject(), "description"));
                list.add(o);
            }
            return ok(list);
        }
        return fail("No such tutorial album");
    }

    /** Each holiday marked against the date sent: Completed, Running or Upcoming. */
    private JsonObject holidays(Map<String, String> p) {
        checkSchool(p);
        LocalDate today = date(p, "date");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("holidays")) found.add(e.getAsJsonObject());
        found.sort(Comparator.comparing(h -> i(h, "day")));
        JsonArray list = new JsonArray();
        for (JsonObject h : found) {
            LocalDate d = day(i(h, "day"));
            JsonObject o = idOnly(i(h, "id"));
            o.addProperty("HolidayTitle", s(h, "title"));
            o.addProperty("HolidaySdate", d.toString());
            o.addProperty("status", d.isBefore(today) ? "Completed" : d.isAfter(today) ? "Upcoming" : "Running");
            list.add(o);
        }
        return list.size() == 0 ? fail("No holidays") : ok(list);
    }

    private JsonObject schoolInfo(Map<String, String> p) {
        checkSchool(p);
        JsonObject d = idOnly(i(school, "id"));
        d.addProperty("name", s(school, "name"));
        d.addProperty("logo", url(s(school, "logo")));
        d.add("addId", school.getAsJsonObject("address").deepCopy());
        d.addProperty("expiryDate", start.plusDays(i(school, "expiresInDays")).atTime(23, 59, 59).format(LONG));
        return ok(d);
    }

    /** Notices of a month (1-12) for a recipient ("teacher": the teachers' and everybody's); recipient carries the title the screens show. */
    private JsonObject notices(Map<String, String> p) {
        checkSchool(p);
        YearMonth month = month(p);
        String who = text(p, "recipient").trim().toLowerCase(Locale.ROOT);
        Map<Integer, String> types = new HashMap<>();
        for (JsonElement e : seed.getAsJsonArray("noticeTypes")) types.put(i(e.getAsJsonObject(), "id"), s(e.getAsJsonObject(), "noticeName"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            if ((s(n, "for").equals(who) || s(n, "for").equals("all")) && YearMonth.from(day(i(n, "day"))).equals(month)) found.add(n);
        }
        found.sort(Comparator.comparing((JsonObject n) -> i(n, "day")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject n : found) {
            JsonObject o = idOnly(i(n, "id"));
            o.addProperty("content", s(n, "content"));
            o.addProperty("noticeDate", day(i(n, "day")).atTime(10, 0).format(LONG));
            o.addProperty("recipient", s(n, "title"));
            JsonObject type = idOnly(i(n, "type"));
            type.addProperty("noticeName", types.get(i(n, "type")));
            o.add("typeId", type);
            list.add(o);
        }
        return list.size() == 0 ? fail("No notices in " + month.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH))) : ok(list);
    }

    /** Periods of a teacher on weekDay 1 (Monday) .. 7 (Sunday); minute is the length as H:mm. */
    private JsonObject timeTable(Map<String, String> p) {
        JsonObject t = staff(p);
        if (t == null) return fail("No such staff member in this school");
        int weekDay = num(p, "weekDay");
        if (weekDay < 1 || weekDay > 7) throw new BadRequest("weekDay must be 1 (Monday) to 7 (Sunday)");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("timetable")) {
            JsonObject period = e.getAsJsonObject();
            if (i(period, "userId") == i(t, "id") && contains(period.getAsJsonArray("days"), weekDay)) found.add(period);
        }
        found.sort(Comparator.comparing(period -> s(period, "start")));
        JsonArray list = new JsonArray();
        for (JsonObject period : found) {
            int m = (int) ChronoUnit.MINUTES.between(LocalTime.parse(s(period, "start")), LocalTime.parse(s(period, "end")));
            JsonObject o = new JsonObject();
            o.addProperty("subjectName", s(subjects.get(i(period, "subjectId")), "subjectName"));
            o.addProperty("className", s(classes.get(i(period, "classId")), "className"));
            o.addProperty("division", s(divisions.get(i(period, "divisionId")), "divisionName"));
            o.addProperty("startTime", clock(s(period, "start")));
            o.addProperty("endTime", clock(s(period, "end")));
            o.addProperty("minute", String.format(Locale.ENGLISH, "%d:%02d", m / 60, m % 60));
            list.add(o);
        }
        return list.size() == 0 ? fail("No periods on " + DayOfWeek.of(weekDay).getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH)) : ok(list);
    }

    private JsonObject staffList(Map<String, String> p) {
        checkSchool(p);
        JsonArray list = new JsonArray();
        for (JsonObject t : teachers.values()) {
            JsonObject o = idOnly(i(t, "id"));
            o.addProperty("firstName", s(t, "firstName"));
            o.addProperty("lastName", s(t, "lastName"));
            o.addProperty("imgUrl", s(t, "pic"));
            list.add(o);
        }
        return ok(list);
    }

    // ---- outside services' tables (served by StubServer) ----

    /** India Post's answer for a pin code. */
    synchronized JsonArray pinCode(String pin) {
        JsonObject o = new JsonObject();
        JsonArray offices = seed.getAsJsonObject("pinCodes").getAsJsonArray(pin);
        if (offices == null) {
            o.addProperty("Message", "No records found");
            o.addProperty("Status", "Error");
        } else {
            JsonArray list = new JsonArray();
            for (JsonElement e : offices) {
                JsonObject office = e.getAsJsonObject().deepCopy();
                office.addProperty("Pincode", pin);
                office.addProperty("Country", "India");
                list.add(office);
            }
            o.addProperty("Message", "Number of pincode(s) found:" + list.size());
            o.addProperty("Status", "Success");
            o.add("PostOffice", list);
        }
        JsonArray answer = new JsonArray();
        answer.add(o);
        return answer;
    }

    /** Razorpay's answer for an IFSC code, or null when the code is unknown. */
    synchronized JsonObject ifsc(String code) {
        String ifsc = code.toUpperCase(Locale.ROOT);
        JsonObject branch = seed.getAsJsonObject("ifsc").getAsJsonObject(ifsc);
        if (branch == null) return null;
        JsonObject o = branch.deepCopy();
        o.addProperty("IFSC", ifsc);
        o.addProperty("BANKCODE", ifsc.substring(0, 4));
        o.addProperty("CENTRE", s(branch, "DISTRICT"));
        o.addProperty("CONTACT", "");
        // Every known branch is marked as supporting NEFT, RTGS, IMPS and UPI, and CONTACT is
        // always empty, whereas Razorpay's IFSC service reports these per branch.
        for (String k : new String[]{"NEFT", "RTGS", "IMPS", "UPI"}) o.addProperty(k, true);
        return o;
    }

    /** The blog's posts of a site (all sites when none is named). */
    synchronized JsonArray blog(String site) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("blog")) {
            JsonObject post = e.getAsJsonObject();
            if (site != null && !site.equalsIgnoreCase(s(post, "site"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("imageUrl", url(s(post, "image")));
            o.addProperty("title", s(post, "title"));
            o.addProperty("pageName", s(post, "pageName"));
            list.add(o);
        }
        return list;
    }

    // ---- the seeded past ----

    /** Check-ins and check-outs of the past days of this month and the last one, as staffAttendance describes them. */
    private void punchPastDays() {
        for (JsonElement e : seed.getAsJsonArray("staffAttendance")) {
            JsonObject a = e.getAsJsonObject();
            int user = i(a, "userId");
            for (LocalDate d = recordsBegin(); d.isBefore(start); d = d.plusDays(1)) {
                int ago = (int) ChronoUnit.DAYS.between(d, start);
                if (offDay(d) || onLeave(leaves, user, d) || contains(a.getAsJsonArray("absentDaysAgo"), ago)) continue;
                Punch pu = new Punch();
                pu.id = nextId++;
                LocalTime in = LocalTime.parse(s(a, "in")).plusMinutes(d.getDayOfMonth() * 7 % 16);
                pu.in = in.format(HMS);
                pu.out = (contains(a.getAsJsonArray("halfDayDaysAgo"), ago) ? in.plusHours(4)
                        : LocalTime.parse(s(a, "out")).plusMinutes(d.getDayOfMonth() * 5 % 21)).format(HMS);
                punches.put(key(user, d), pu);
            }
        }
    }

    // ---- helpers ----

    private LocalDate recordsBegin() {
        return start.minusMonths(1).withDayOfMonth(1);
    }

    private Leave leave(JsonObject o, String ownerKey) {
        Leave l = new Leave();
        l.id = i(o, "id");
        l.owner = i(o, ownerKey);
        l.subject = s(o, "subject");
        l.reason = s(o, "reason");
        l.status = s(o, "status");
        l.from = day(i(o, "from"));
        l.to = day(i(o, "to"));
        return l;
    }

    private static boolean onLeave(List<Leave> list, int owner, LocalDate d) {
        for (Leave l : list) if (l.owner == owner && "Accepted".equals(l.status) && l.covers(d)) return true;
        return false;
    }

    /** A week-off day or a school holiday. */
    private boolean offDay(LocalDate d) {
        if (contains(seed.getAsJsonArray("weekOffDays"), d.getDayOfWeek().getValue())) return true;
        for (JsonElement h : seed.getAsJsonArray("holidays")) if (day(i(h.getAsJsonObject(), "day")).equals(d)) return true;
        return false;
    }

    private LocalDate firstPaper(JsonObject exam) {
        int min = Integer.MAX_VALUE;
        for (JsonElement pe : exam.getAsJsonArray("papers")) min = Math.min(min, i(pe.getAsJsonObject(), "day"));
        return day(min);
    }

    private LocalDate lastPaper(JsonObject exam) {
        int max = Integer.MIN_VALUE;
        for (JsonElement pe : exam.getAsJsonArray("papers")) max = Math.max(max, i(pe.getAsJsonObject(), "day"));
        return day(max);
    }

    private List<JsonObject> inDivision(int divisionId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject st : students.values()) if (i(st, "divisionId") == divisionId) list.add(st);
        list.sort(Comparator.comparing(st -> i(st, "rollNo")));
        return list;
    }

    private boolean teachesDivision(JsonObject t, int divisionId) {
        for (JsonElement e : t.getAsJsonArray("teaches")) if (contains(e.getAsJsonObject().getAsJsonArray("divisionIds"), divisionId)) return true;
        return false;
    }

    /** The teacher's (schoolId, userId) assignment for classId, or null. */
    private JsonObject taught(Map<String, String> p) {
        JsonObject t = staff(p);
        if (t == null) return null;
        for (JsonElement e : t.getAsJsonArray("teaches")) if (i(e.getAsJsonObject(), "classId") == num(p, "classId")) return e.getAsJsonObject();
        return null;
    }

    /** The teacher named by userId, when schoolId is this school's. */
    private JsonObject staff(Map<String, String> p) {
        return num(p, "schoolId") == i(school, "id") ? teachers.get(num(p, "userId")) : null;
    }

    private void checkSchool(Map<String, String> p) {
        if (num(p, "schoolId") != i(school, "id")) throw new OtherSchool(p.get("schoolId"));
    }

    private String studentPic(JsonObject st) {
        return url("student-" + i(st, "id") + ".jpg");
    }

    private LocalDate day(int offset) {
        return start.plusDays(offset);
    }

    private static String key(int user, LocalDate d) {
        return user + " " + d;
    }

    private static int minutes(Punch pu) {
        return pu.out == null ? 0 : (int) ChronoUnit.MINUTES.between(LocalTime.parse(pu.in), LocalTime.parse(pu.out));
    }

    private String url(String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? name : media + name;
    }

    private static String clock(String hhmm) {
        return LocalTime.parse(hhmm).format(CLOCK);
    }

    private static JsonArray imgUrls(JsonArray urls) {
        JsonArray list = new JsonArray();
        for (JsonElement u : urls) {
            JsonObject o = new JsonObject();
            o.addProperty("imgUrl", u.getAsString());
            list.add(o);
        }
        return list;
    }

    private static JsonObject idOnly(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private static boolean contains(JsonArray a, int value) {
        for (JsonElement e : a) if (e.getAsInt() == value) return true;
        return false;
    }

    private static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        if (data instanceof JsonElement) o.add("data", (JsonElement) data);
        else o.addProperty("data", String.valueOf(data));
        return o;
    }

    static JsonObject fail(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("error", error);
        return o;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int i(JsonObject o, String k) {
        return o.get(k).getAsInt();
    }

    private static String text(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null) throw new BadRequest("Missing field " + k);
        return v;
    }

    private static int num(Map<String, String> p, String k) {
        try {
            return Integer.parseInt(text(p, k).trim());
        } catch (NumberFormatException e) {
            throw new BadRequest("Field " + k + " is not a number: " + p.get(k));
        }
    }

    private static LocalDate date(Map<String, String> p, String k) {
        try {
            return LocalDate.parse(text(p, k).trim());
        } catch (java.time.DateTimeException e) {
            throw new BadRequest("Field " + k + " is not yyyy-MM-dd: " + p.get(k));
        }
    }

    private static LocalDateTime stamp(Map<String, String> p, String k) {
        try {
            return LocalDateTime.parse(text(p, k).trim(), STAMP);
        } catch (java.time.DateTimeException e) {
            throw new BadRequest("Field " + k + " is not yyyy-MM-dd HH:mm:ss: " + p.get(k));
        }
    }

    private static YearMonth month(Map<String, String> p) {
        try {
            return YearMonth.of(num(p, "year"), num(p, "month"));
        } catch (java.time.DateTimeException e) {
            throw new BadRequest("month must be 1 to 12: " + p.get("month"));
        }
    }
}
