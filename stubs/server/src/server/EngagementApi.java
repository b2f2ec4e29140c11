package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement, engagement area: questions to HR and their replies, the quiz and its
 * scoring, the quick poll and its shares, the survey card and its completion, and the agent Joe's
 * chat page. Questions, quizzes, polls and surveys come from engagement.json; what the app submits
 * is added to it in memory for the run.
 */
final class EngagementApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private EngagementApi() {
    }

    static void register(StubServer s) {
        s.route("AskQuestions", c -> ask(s, c));
        s.route("GetMultipleReply", c -> replies(s, c));
        s.route("GetQuiz", c -> quiz(s, c));
        s.route("QuizResult", c -> quizResult(s, c));
        s.route("GetPoll", c -> poll(s, c));
        s.route("PollResult", c -> pollResult(s, c));
        s.route("EncryptAPIController/GetSurveyDetails", c -> survey(s, c));
        s.route("EncryptAPIController/SaveSurveyDetails", c -> saveSurvey(s, c));
        s.route("joe/chat.html", c -> joe(s, c));
    }

    private static JSONObject data(StubServer s) {
        return (JSONObject) s.data("engagement.json");
    }

    /** Keeps a new question of the employee, with no replies yet. */
    private static void ask(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = s.knownEmployee(c, "empid", body.optString("EmployeeID"));
        if (e == null) {
            return;
        }
        String title = body.optString("Title").trim();
        String question = body.optString("Question").trim();
        if (title.isEmpty() || question.isEmpty()) {
            c.reply(Call.status("0", "Title and question are required"));
        } else {
            JSONArray all = data(s).getJSONArray("questions");
            int id = 0;
            for (int i = 0; i < all.length(); i++) {
                id = Math.max(id, all.getJSONObject(i).getInt("ID"));
            }
            all.put(new JSONObject().put("ID", String.valueOf(id + 1)).put("EMPID", e.getString("empid"))
                    .put("Title", title).put("Question", question)
                    .put("CreatedOn", LocalDateTime.now().format(TIME)).put("Answer", new JSONArray()));
            c.reply(Call.status("1", "Question posted"));
        }
    }

    /** The employee's own questions, oldest first, each with its replies, oldest first. */
    private static void replies(StubServer s, Call c) throws Exception {
        JSONObject e = s.knownEmployee(c, "empid", c.json().optString("EmployeeID"));
        if (e == null) {
            return;
        }
        List<JSONObject> mine = new ArrayList<>();
        JSONArray all = data(s).getJSONArray("questions");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("EMPID").equals(e.getString("empid"))) {
                mine.add(all.getJSONObject(i));
            }
        }
        mine.sort((a, b) -> a.getString("CreatedOn").compareTo(b.getString("CreatedOn")));
        JSONArray result = new JSONArray();
        for (JSONObject q : mine) {
            List<Object> answers = q.getJSONArray("Answer").toList();
            answers.sort((a, b) -> String.valueOf(((Map<?, ?>) a).get("RepliedOn"))
                    .compareTo(String.valueOf(((Map<?, ?>) b).get("RepliedOn"))));
            JSONObject dQstn = new JSONObject(q.toString());
            dQstn.remove("Answer");
            result.put(new JSONObject().put("dQstn", dQstn).put("Answer", new JSONArray(answers)));
        }
        c.reply(Call.status("1", "Success").put("result", result));
    }

    /** The first entry of the list whose "geos" holds the country code, or null. */
    private static JSONObject forGeo(JSONArray list, String geo) {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getJSONArray("geos").toList().contains(geo.toUpperCase())) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The employee's answers kept for the quiz, by question ID (empty when not taken). */
    private static Map<String, String> answersOf(StubServer s, String quizId, String ntid) {
        Map<String, String> answers = new LinkedHashMap<>();
        JSONArray all = data(s).getJSONArray("quizAnswers");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getString("QuizId").equals(quizId) && a.getString("NTID").equalsIgnoreCase(ntid)) {
                answers.put(a.getString("QuestionId"), a.getString("Answer"));
            }
        }
        return answers;
    }

    /** The open quiz of the country ("1"), or the employee's answers against the key once taken ("2"). */
    private static void quiz(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = s.knownEmployee(c, "ntid", body.optString("NTID"));
        if (e == null) {
            return;
        }
        JSONObject quiz = forGeo(data(s).getJSONArray("quizzes"), body.optString("GeoID"));
        JSONArray result = new JSONArray();
        if (quiz == null) {
            c.reply(Call.status("1", "No quiz").put("result", result));
            return;
        }
        Map<String, String> answers = answersOf(s, quiz.getString("referenceNumber"), e.getString("ntid"));
        JSONArray questions = quiz.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            if (answers.isEmpty()) {
                result.put(new JSONObject(q.toString()).put("referenceNumber", quiz.getString("referenceNumber"))
                        .put("title", quiz.getString("title")));
            } else {
                result.put(new JSONObject().put("question", q.getString("question")).put("title", quiz.getString("title"))
                        .put("answer", answers.getOrDefault(q.getString("questionId"), ""))
                        .put("correctAnswer", q.getString("answer")));
            }
        }
        c.reply(Call.status(answers.isEmpty() ? "1" : "2", "Success").put("result", result));
    }

    /** Keeps the employee's answers to the quiz once and scores them against the quiz's own key. */
    private static void quizResult(StubServer s, Call c) throws Exception {
        JSONArray body = c.jsonArray();
        JSONObject first = body.optJSONObject(0);
        JSONObject e = first == null ? null : s.employee("ntid", first.optString("NTID"));
        JSONObject quiz = null;
        for (int i = 0; e != null && i < data(s).getJSONArray("quizzes").length(); i++) {
            JSONObject q = data(s).getJSONArray("quizzes").getJSONObject(i);
            if (q.getString("referenceNumber").equals(first.optString("QuizId"))
                    && q.getJSONArray("geos").toList().contains(e.getString("country"))) {
                quiz = q;
            }
        }
        if (quiz == null) {
            c.replyText(Call.status("0", "No such quiz for this employee").toString());
            return;
        }
        if (!answersOf(s, quiz.getString("referenceNumber"), e.getString("ntid")).isEmpty()) {
            c.replyText(Call.status("0", "You have already taken this quiz").toString());
            return;
        }
        Map<String, String> key = new LinkedHashMap<>();
        JSONArray questions = quiz.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            key.put(questions.getJSONObject(i).getString("questionId"), questions.getJSONObject(i).getString("answer"));
        }
        int score = 0;
        for (int i = 0; i < body.length(); i++) {
            JSONObject a = body.getJSONObject(i);
            String answer = a.optString("Answer").trim();
            if (key.containsKey(a.optString("QuestionId"))) {
                data(s).getJSONArray("quizAnswers").put(new JSONObject().put("QuizId", quiz.getString("referenceNumber"))
                        .put("NTID", e.getString("ntid")).put("QuestionId", a.optString("QuestionId")).put("Answer", answer));
                score += answer.equalsIgnoreCase(key.get(a.optString("QuestionId"))) ? 1 : 0;
            }
        }
        c.replyText(Call.status("1", "You scored " + score + " of " + key.size()).toString());
    }

    /** The options of a poll: its own for a choice, else the distinct answers given (first four). */
    private static List<String> options(JSONObject poll, JSONArray votes) {
        List<String> options = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            if (!poll.optString("option" + i).isEmpty()) {
                options.add(poll.getString("option" + i));
            }
        }
        boolean free = options.isEmpty();
        for (int i = 0; free && i < votes.length(); i++) {
            String answer = votes.getJSONObject(i).getString("Answer");
            if (options.stream().noneMatch(answer::equalsIgnoreCase) && options.size() < 4) {
                options.add(answer);
            }
        }
        return options;
    }

    /** Each option with its share of all the votes kept for the poll, and the employee's own answer. */
    private static JSONArray shares(StubServer s, JSONObject poll, String ntid) {
        JSONArray votes = new JSONArray();
        String yours = "";
        JSONArray all = data(s).getJSONArray("votes");
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            if (v.getString("PollId").equals(poll.getString("referenceNumber"))) {
                votes.put(v);
                yours = v.getString("NTID").equalsIgnoreCase(ntid) ? v.getString("Answer") : yours;
            }
        }
        JSONArray result = new JSONArray();
        for (String option : options(poll, votes)) {
            int count = 0;
            for (int i = 0; i < votes.length(); i++) {
                count += votes.getJSONObject(i).getString("Answer").equalsIgnoreCase(option) ? 1 : 0;
            }
            result.put(new JSONObject().put("title", poll.getString("title")).put("question", poll.getString("question"))
                    .put("answer", option).put("yourAnswer", yours)
                    .put("percentage", Math.round(count * 10000.0 / Math.max(1, votes.length())) / 100.0));
        }
        return result;
    }

    /** The open poll of the country ("1"), or its shares once the employee has voted ("2"). */
    private static void poll(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = s.knownEmployee(c, "ntid", body.optString("NTID"));
        if (e == null) {
            return;
        }
        JSONObject poll = forGeo(data(s).getJSONArray("polls"), body.optString("GeoID"));
        if (poll == null) {
            c.reply(Call.status("0", "No poll is open at this moment"));
        } else if (voted(s, poll, e)) {
            c.reply(Call.status("2", "Already voted").put("result", shares(s, poll, e.getString("ntid"))));
        } else {
            JSONObject q = new JSONObject(poll.toString());
            q.remove("geos");
            c.reply(Call.status("1", "Success").put("result", new JSONArray().put(q)));
        }
    }

    private static boolean voted(StubServer s, JSONObject poll, JSONObject e) {
        JSONArray all = data(s).getJSONArray("votes");
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            if (v.getString("PollId").equals(poll.getString("referenceNumber")) && v.getString("NTID").equalsIgnoreCase(e.getString("ntid"))) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the employee's one vote ("1" with the shares); a repeat vote is "0", a wrong one "-1". */
    private static void pollResult(StubServer s, Call c) throws Exception {
        JSONObject body = new JSONObject(c.text());
        JSONObject e = s.employee("ntid", body.optString("NTID"));
        JSONObject poll = forGeo(data(s).getJSONArray("polls"), body.optString("GeoId"));
        String answer = body.optString("Answer").trim();
        if (e == null || poll == null || !poll.getString("referenceNumber").equals(body.optString("PollId"))) {
            c.replyText(Call.status("-1", "No such poll for this employee").toString());
        } else if (answer.isEmpty() || (!poll.getString("category").equalsIgnoreCase("FreeText")
                && options(poll, new JSONArray()).stream().noneMatch(answer::equals))) {
            c.replyText(Call.status("-1", "Not an answer to this poll").toString());
        } else if (voted(s, poll, e)) {
            c.replyText(Call.status("0", "Your vote was already recorded").toString());
        } else {
            data(s).getJSONArray("votes").put(new JSONObject().put("PollId", poll.getString("referenceNumber"))
                    .put("NTID", e.getString("ntid")).put("Answer", answer));
            c.replyText(Call.status("1", "Vote recorded").put("result", shares(s, poll, e.getString("ntid"))).toString());
        }
    }

    /** The survey of the employee's country with its languages (hashes encoded) and the employee's completion. */
    private static void survey(StubServer s, Call c) throws Exception {
        JSONObject e = s.employee("ntid", c.decField(c.json(), "NTID"));
        JSONObject survey = e == null ? null : forGeo(data(s).getJSONArray("surveys"), e.getString("country"));
        if (survey == null) {
            c.reply(Call.status("0", e == null ? "Employee not found" : "No survey available"));
            return;
        }
        JSONArray languages = new JSONArray();
        for (Object l : survey.getJSONArray("Language")) {
            languages.put(new JSONObject().put("lang", ((JSONObject) l).getString("lang"))
                    .put("HashKey", Call.enc(((JSONObject) l).getString("hash"))));
        }
        JSONObject details = new JSONObject().put("Title", survey.getString("Title")).put("Date", survey.getString("Date"))
                .put("Active", survey.getString("Active"))
                .put("CompletionStatus", responded(s, survey, e) ? "Completed" : "Open");
        JSONObject entry = new JSONObject().put("SurveyID", survey.getString("SurveyID"))
                .put("Details", new JSONArray().put(details)).put("Language", languages);
        c.reply(Call.status("1", "Success").put("result", new JSONObject().put("SurveyDetaisl", new JSONArray().put(entry))));
    }

    private static boolean responded(StubServer s, JSONObject survey, JSONObject e) {
        for (Object r : data(s).getJSONArray("surveyResponses")) {
            if (((JSONObject) r).getString("surveyId").equals(survey.getString("SurveyID"))
                    && ((JSONObject) r).getString("ntid").equalsIgnoreCase(e.getString("ntid"))) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the respondent of an open survey, taken in one of its languages, once per employee. */
    private static void saveSurvey(StubServer s, Call c) throws Exception {
        JSONObject body = c.json();
        JSONObject e = s.employee("ntid", c.decField(body, "nt_id"));
        JSONObject survey = e == null ? null : forGeo(data(s).getJSONArray("surveys"), e.getString("country"));
        boolean language = false;
        for (int i = 0; survey != null && i < survey.getJSONArray("Language").length(); i++) {
            language |= survey.getJSONArray("Language").getJSONObject(i).getString("hash").equals(c.decField(body, "hashKey"));
        }
        if (survey == null || !survey.getString("SurveyID").equals(body.optString("surveyId")) || !language
                || !survey.getString("Active").equals("1") || body.optString("respondent_id").isEmpty()) {
            c.reply(Call.status("0", "No such open survey for this employee"));
        } else if (responded(s, survey, e)) {
            c.reply(Call.status("0", "Survey already completed"));
        } else {
            data(s).getJSONArray("surveyResponses").put(new JSONObject().put("surveyId", survey.getString("SurveyID"))
                    .put("ntid", e.getString("ntid")).put("respondent_id", body.optString("respondent_id"))
                    .put("hash", c.decField(body, "hashKey")).put("date_modified", body.optString("date_modified"))
                    .put("email", c.decField(body, "emp_email")).put("status", body.optString("completion_status")));
            c.reply(Call.status("1", "Success"));
        }
    }

    /** The agent's chat page: a message box; what is sent is kept and shown in the conversation. */
    private static void joe(StubServer s, Call c) throws Exception {
        String message = c.param("message").trim();
        if (!message.isEmpty()) {
            s.store("joe").put(message);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Joe</title><meta name=\"viewport\" "
                + "content=\"width=device-width\"></head><body><h3>Joe</h3><p>Hi, I am Joe. How can I help you?</p>");
        for (Object m : s.store("joe")) {
            html.append("<p><b>You:</b> ").append(m.toString().replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        }
        html.append("<form method=\"post\"><input name=\"message\" placeholder=\"Type a message\">"
                + "<button type=\"submit\">Send</button></form></body></html>");
        c.reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }
}
