// Stand-in for the app's own server, which can't be had: one handler per path the app calls.
// Every reply is computed from the request and the Store.
package com.sydalor.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydalor.server.Store.Attempt;
import com.sydalor.server.Store.Chapter;
import com.sydalor.server.Store.Correction;
import com.sydalor.server.Store.Feedback;
import com.sydalor.server.Store.Item;
import com.sydalor.server.Store.Order;
import com.sydalor.server.Store.Paper;
import com.sydalor.server.Store.Product;
import com.sydalor.server.Store.Question;
import com.sydalor.server.Store.Subject;
import com.sydalor.server.Store.User;

class Api {

	private static final String BASE = "http://www.exam-portal.example/";
	private static final int PAGE_SIZE = 10;
	/** 题型名称，同 FragmentExam.ExamQuestionType */
	private static final Map<String, String> TYPE_NAMES = new HashMap<>();
	static {
		String[] names = { "SingleChoice", "单选题", "MultiChoice", "多选题", "UndefinedChoice", "不定项",
				"TrueOrFalse", "判断题", "AskQuestion", "问答题", "AskCalculation", "计算题", "A1", "A1型题",
				"A2", "A2型题", "A3", "A3型题", "A4", "A4型题", "B1", "B1型题", "A", "A型题", "B", "B型题",
				"B0", "B0型题", "X", "X型题", "C", "C型题" };
		for (int i = 0; i < names.length; i += 2) {
			TYPE_NAMES.put(names[i], names[i + 1]);
		}
	}

	private final Store st;
	private final Random random = new Random();
	private final Map<String, Function<JsonObject, Object>> routes = new HashMap<>();

	Api(Store st) {
		this.st = st;
		routes.put("customer/login.do", this::login);
		routes.put("customer/register.do", this::register);
		routes.put("customer/getCustomerBaseInfo.do", this::baseInfo);
		routes.put("customer/mobileCode.do", this::mobileCode);
		routes.put("customer/bindCustomerInfo.do", this::bindInfo);
		routes.put("customer/changeCustomerPsw.do", this::changePassword);
		routes.put("customer/updatCustomerCity.do", this::updateCity);
		routes.put("common/getUserAllSubjects.do", this::subjects);
		routes.put("common/getAllSubjectsCity.do", this::cities);
		routes.put("common/GetSubjectUnderChapterInfo.do", this::chapters);
		routes.put("exam/getSubjectRealExamInfo.do", d -> papers(d, "realExam"));
		routes.put("exam/getSubjectPayExamInfo.do", d -> papers(d, "payExam"));
		routes.put("exam/ExamQuestionType.do", this::questionTypes);
		routes.put("exam/makePaper.do", this::makePaper);
		routes.put("exam/continueDoExam.do", this::continueExam);
		routes.put("exam/tempSavePaper.do", d -> save(d, false));
		routes.put("exam/submitPaper.do", d -> save(d, true));
		routes.put("exam/markQuestions.do", this::mark);
		routes.put("exam/correct.do", this::correct);
		routes.put("exam/getExamResultData.do", this::result);
		routes.put("exam/examQuestionAnalysis.do", this::analysisOfAttempt);
		routes.put("exam/errorAndMarkAnalysis.do", this::analysisOfBook);
		routes.put("customer/removeCustomerCorrect.do", this::removeWrong);
		routes.put("exam/ErrorExam.do", d -> book(d, true));
		routes.put("exam/MarkExam.do", d -> book(d, false));
		routes.put("customer/myDoExamHistory.do", this::history);
		routes.put("exam/analysis.do", this::statistics);
		routes.put("pay/getProductInfo.do", this::productInfo);
		routes.put("pay/getProductOrder.do", this::productOrder);
		routes.put("pay/payOrderSucess.do", this::paySuccess);
		routes.put("version/checkVersion2.do", this::checkVersion);
	}

	/** 校验 key = md5("_pkey" + "Android" + "data" + data) 后分发 */
	Object call(String path, Map<String, String> form) {
		Function<JsonObject, Object> route = routes.get(path);
		if (route == null) {
			return env(404, "接口不存在", "");
		}
		String data = form.getOrDefault("data", "");
		if (!md5("_pkey" + "Android" + "data" + data).equals(form.get("key"))) {
			return env(403, "签名错误", "");
		}
		JsonObject d = new JsonObject();
		try {
			JsonElement e = JsonParser.parseString(data);
			if (e.isJsonObject()) {
				d = e.getAsJsonObject();
			}
		} catch (RuntimeException e) {
			// 不是Json：当作没有参数
		}
		return route.apply(d);
	}

	// ---- 账号 ----

	Object login(JsonObject d) {
		User u = st.userByName(s(d, "userName"));
		if (u == null) {
			return env(201, "用户不存在", "");
		}
		if (!u.password.equals(s(d, "passWord"))) {
			return env(202, "密码错误", "");
		}
		return env(200, "登录成功", obj("customerId", u.customerId));
	}

	Object register(JsonObject d) {
		String name = s(d, "userName"), password = s(d, "passWord");
		if (name == null || password == null) {
			return env(203, "用户名和密码不能为空", "");
		}
		if (st.userByName(name) != null) {
			return env(201, "该用户已存在", "");
		}
		User u = new User();
		u.customerId = String.valueOf(st.nextCustomer++);
		u.userName = name;
		u.password = password;
		u.categoryId = s(d, "categoryId", st.category.id);
		if (name.contains("@")) {
			u.email = name;
		} else {
			u.mobile = name;
		}
		st.users.add(u);
		return env(200, "注册成功", obj("customerId", u.customerId));
	}

	Object baseInfo(JsonObject d) {
		User u = st.user(s(d, "customerId"));
		if (u == null) {
			return env(201, "用户不存在", "");
		}
		return env(200, "", obj("mobile", u.mobile, "email", u.email, "qq", u.qq));
	}

	Object mobileCode(JsonObject d) {
		String phone = s(d, "phoneNumber", "");
		if (!phone.matches("1\\d{10}")) {
			return env(201, "手机号格式不正确", "");
		}
		st.smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return env(200, "验证码已发送", "");
	}

	Object bindInfo(JsonObject d) {
		User u = st.user(s(d, "customerId"));
		if (u == null) {
			return env(201, "用户不存在", "");
		}
		String mobile = s(d, "mobile", ""), email = s(d, "email", "");
		boolean newMobile = !mobile.isEmpty() && !mobile.equals(u.mobile);
		if (newMobile) {
			User other = st.userByName(mobile);
			if (other != null && other != u) {
				return env(205, "手机号已存在", "");
			}
			if (!Objects.equals(st.smsCodes.get(mobile), s(d, "phoneCode"))) {
				return env(202, "验证码错误", "");
			}
		}
		if (!email.isEmpty() && !email.equals(u.email)) {
			User other = st.userByName(email);
			if (other != null && other != u) {
				return env(206, "邮箱已存在", "");
			}
		}
		if (newMobile) {
			st.smsCodes.remove(mobile);
		}
		if (!mobile.isEmpty()) {
			u.mobile = mobile;
		}
		if (!email.isEmpty()) {
			u.email = email;
		}
		u.qq = s(d, "qq", "");
		return env(200, "修改成功", "");
	}

	Object changePassword(JsonObject d) {
		User u = st.user(s(d, "customerId"));
		if (u == null) {
			return env(201, "用户不存在", "");
		}
		if (!u.password.equals(s(d, "oldpsw"))) {
			return env(202, "原密码错误", "");
		}
		String password = s(d, "newpsw");
		if (password == null) {
			return env(203, "新密码不能为空", "");
		}
		u.password = password;
		return env(200, "修改成功", "");
	}

	Object updateCity(JsonObject d) {
		User u = st.user(s(d, "customerId"));
		if (u == null) {
			return env(201, "用户不存在", "");
		}
		String cityId = s(d, "cityId");
		if (st.cities.stream().noneMatch(c -> c.id.equals(cityId))) {
			return env(202, "城市不存在", "");
		}
		u.cityId = cityId;
		return env(200, "", "");
	}

	// ---- 科目、城市、题库列表 ----

	Object subjects(JsonObject d) {
		User u = st.user(s(d, "customerId"));
		String cityId = u == null ? "" : u.cityId;
		if (st.category.usesCity && cityId.isEmpty()) {
			return env(205, "请先选择城市", "");
		}
		List<Object> list = new ArrayList<>();
		for (Subject sub : st.subjects) {
			if (st.category.id.equals(s(d, "categoryId"))
					&& (!st.category.usesCity || sub.cityId == null || sub.cityId.equals(cityId))) {
				list.add(obj("subjectId", sub.subjectId, "subjectName", sub.subjectName));
			}
		}
		return env(200, "", list);
	}

	Object cities(JsonObject d) {
		List<Object> list = new ArrayList<>();
		if (st.category.id.equals(s(d, "categoryId"))) {
			st.cities.forEach(c -> list.add(obj("id", c.id, "name", c.name)));
		}
		return env(200, "", list);
	}

	/** 列表头：code "1" = 有未开通的产品，edu 是要购买的产品 */
	private Map<String, Object> lock(String customerId, Subject sub, boolean payList) {
		List<Product> products = new ArrayList<>();
		if (sub.productId != null) {
			products.add(st.product(sub.productId));
		}
		for (Paper p : st.papers) {
			if (payList && p.subjectId.equals(sub.subjectId) && p.kind.equals("payExam") && p.productId != null) {
				products.add(st.product(p.productId));
			}
		}
		for (Product p : products) {
			if (!st.entitled(customerId, p.id)) {
				return obj("code", "1", "edu", obj("id", p.id, "mark", p.mark, "payMoney", p.payMoney));
			}
		}
		Product p = products.isEmpty() ? null : products.get(0);
		return obj("code", "0", "edu", p == null ? null : obj("id", p.id, "mark", p.mark, "payMoney", p.payMoney));
	}

	Object chapters(JsonObject d) {
		String customerId = s(d, "customerId", "");
		Subject sub = st.subject(s(d, "subjectId"));
		Map<String, Object> data = lock(customerId, sub, false);
		data.put("list", chapterTree("0", st.questionsOf(sub.subjectId), st.doneQuestions(customerId), sub));
		return env(200, "", data);
	}

	private List<Object> chapterTree(String pId, List<Question> qs, Set<Integer> done, Subject sub) {
		List<Object> list = new ArrayList<>();
		for (Chapter c : st.chapters) {
			if (c.subjectId.equals(sub.subjectId) && c.pId.equals(pId)) {
				List<Object> children = chapterTree(c.id, qs, done, sub);
				int total = 0, doneTotal = 0;
				for (Question q : qs) {
					if (inNode(q, c)) {
						total++;
						doneTotal += done.contains(q.id) ? 1 : 0;
					}
				}
				list.add(obj("id", c.id, "pId", c.pId, "chapterName", c.chapterName, "examTotal", total,
						"doExamTotal", doneTotal, "bool", c.bool, "isLeaf", children.isEmpty() ? "Yes" : "No",
						"subjectId", c.subjectId, "sequence", String.valueOf(list.size() + 1), "subChapters", children));
			}
		}
		return list;
	}

	private static boolean inNode(Question q, Chapter c) {
		return c.id.equals(q.chapterId) || c.id.equals(q.sectionId);
	}

	Object papers(JsonObject d, String kind) {
		Subject sub = st.subject(s(d, "subjectId"));
		Map<String, Object> data = lock(s(d, "customerId", ""), sub, kind.equals("payExam"));
		List<Object> list = new ArrayList<>();
		for (Paper p : st.papers) {
			if (p.subjectId.equals(sub.subjectId) && p.kind.equals(kind)) {
				if (kind.equals("realExam")) {
					list.add(obj("id", p.id, "paperTitle", p.paperTitle, "flag", "", "isFree",
							sub.productId == null ? "Yes" : "No", "endDate", "", "originalMoney", "0", "payMoney", "0"));
				} else {
					list.add(obj("id", String.valueOf(p.id), "paperTitle", p.paperTitle, "flag", ""));
				}
			}
		}
		if (kind.equals("payExam")) {
			data.put("customerGoods", null);
		}
		data.put("list", list);
		return env(200, "", data);
	}

	Object questionTypes(JsonObject d) {
		Set<String> types = new LinkedHashSet<>();
		st.questionsOf(s(d, "subjectId", "")).forEach(q -> types.add(q.examQuestionType));
		List<Object> list = new ArrayList<>();
		list.add(obj("0", "全部"));
		types.forEach(t -> list.add(obj(t, TYPE_NAMES.getOrDefault(t, t))));
		return obj("c", 200, "m", "", "data", list);
	}

	// ---- 做题 ----

	Object makePaper(JsonObject d) {
		String type = s(d, "type", ""), customerId = s(d, "customerId", "");
		Subject sub = st.subject(s(d, "subjectId"));
		if (lock(customerId, sub, type.equals("4")).get("code").equals("1")) {
			return obj("c", 203, "m", "请先开通题库", "paperResultId", "", "paperTime", "0", "data", new ArrayList<>());
		}
		Attempt a = new Attempt();
		a.customerId = customerId;
		a.subjectId = sub.subjectId;
		List<Question> qs = new ArrayList<>();
		Paper paper = null;
		if (type.equals("1")) {
			a.chapterId = s(d, "chapterId", "");
			a.sectionId = s(d, "sectionId", "");
			String node = a.sectionId.isEmpty() ? a.chapterId : a.sectionId;
			for (Question q : st.questionsOf(sub.subjectId)) {
				if (node.equals(a.sectionId.isEmpty() ? q.chapterId : q.sectionId)) {
					qs.add(q);
				}
			}
			a.paperResultType = "ChapterPaper";
			a.paperTitle = st.chapters.stream().filter(c -> c.id.equals(node)).map(c -> c.chapterName)
					.findFirst().orElse("章节练习");
		} else if (type.equals("2") || type.equals("4")) {
			paper = st.paper(s(d, "paperId"), type.equals("2") ? "realExam" : "payExam");
			if (paper != null) {
				paper.questions.forEach(pq -> qs.add(st.question(pq.id)));
				a.paperResultType = type.equals("2") ? "RealPaper" : "PayPaper";
				a.paperId = String.valueOf(paper.id);
				a.paperTitle = paper.paperTitle;
				a.paperTime = a.realTime = paper.paperTime;
				a.paperScore = paper.paperScore;
				a.passScore = paper.passScore;
			}
		} else if (type.equals("3")) {
			a.terms = s(d, "terms", "");
			qs.addAll(autoPaper(customerId, sub.subjectId, a.terms));
			a.paperResultType = "AutoPaper";
			a.paperTitle = "智能组卷";
		}
		if (qs.isEmpty()) {
			return obj("c", 201, "m", "没有试题", "paperResultId", "", "paperTime", "0", "data", new ArrayList<>());
		}
		a.id = String.valueOf(st.nextAttempt++);
		a.startDate = a.lastDate = System.currentTimeMillis();
		for (int i = 0; i < qs.size(); i++) {
			Item item = new Item();
			item.id = String.valueOf(st.nextItem++);
			item.questionId = qs.get(i).id;
			item.score = paper == null ? 0 : paper.questions.get(i).score;
			a.items.add(item);
		}
		st.attempts.put(a.id, a);
		return obj("c", 200, "m", "", "paperResultId", a.id, "paperTime", String.valueOf(a.paperTime),
				"data", examItems(a));
	}

	/**
	 * 智能组卷。terms = 题型_..._难度_..._易错/未做_..._题数，各组以空项结束，空组或"0"表示不限；
	 * 易错(1) = 在错题本中或平均错误率不低于50%，未做(2) = 该用户没有做过。
	 */
	private List<Question> autoPaper(String customerId, String subjectId, String terms) {
		String[] t = terms.split("_", -1);
		List<List<String>> groups = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
		int g = 0;
		for (int i = 0; i < t.length - 1; i++) {
			if (t[i].isEmpty()) {
				g++;
			} else {
				groups.get(g).add(t[i]);
			}
		}
		int n = Integer.parseInt(t[t.length - 1]);
		Set<Integer> done = st.doneQuestions(customerId);
		Map<Integer, String> wrong = st.wrongBookOf(customerId);
		List<String> e = groups.get(2);
		List<Question> list = new ArrayList<>();
		for (Question q : st.questionsOf(subjectId)) {
			boolean errorProne = wrong.containsKey(q.id) || st.errorRate(q.id) >= 50;
			if (any(groups.get(0), q.examQuestionType) && any(groups.get(1), String.valueOf(q.difficulty))
					&& (any(e, "") || e.contains("1") && errorProne || e.contains("2") && !done.contains(q.id))) {
				list.add(q);
			}
		}
		Collections.shuffle(list, random);
		return list.subList(0, Math.min(n, list.size()));
	}

	private static boolean any(List<String> group, String value) {
		return group.isEmpty() || group.contains("0") || group.contains(value);
	}

	private List<Object> examItems(Attempt a) {
		Set<Integer> favourites = st.favouritesOf(a.customerId);
		List<Object> list = new ArrayList<>();
		for (Item item : a.items) {
			Question q = st.question(item.questionId);
			List<Object> options = new ArrayList<>();
			for (int i = 0; i < q.options.size(); i++) {
				options.add(obj("id", String.valueOf(q.id * 10 + i), "examQuestionId", String.valueOf(q.id),
						"examQuestionOptionName", String.valueOf((char) ('A' + i)),
						"examQuestionOptionTitle", q.options.get(i), "imgUrl", ""));
			}
			list.add(obj("id", item.id, "customerPaperResultId", item.id, "examQuestionid", String.valueOf(q.id),
					"paperId", a.paperId, "paperResultType", a.paperResultType,
					"realTime", String.valueOf(a.realTime), "paperTime", String.valueOf(a.paperTime),
					"examQuestionType", q.examQuestionType, "examQuestionTitle", q.examQuestionTitle,
					"material", q.material, "materialType", q.materialType, "options", options,
					"answer", q.answer, "customerAnswer", item.customerAnswer,
					"markId", favourites.contains(q.id) ? "1" : "-1", "analysis", q.analysis, "analysisImg", "",
					"knowledge", q.knowledge, "errorRate", String.valueOf(st.errorRate(q.id)), "imgUrl", ""));
		}
		return list;
	}

	Object continueExam(JsonObject d) {
		String customerId = s(d, "customerId", ""), paperId = s(d, "paperId", "-1");
		Attempt a = null;
		if (paperId.equals("-1")) {
			// 最近一次未交卷的
			for (Attempt x : st.attempts.values()) {
				if (x.customerId.equals(customerId) && x.subjectId.equals(s(d, "subjectId"))
						&& x.isFinish.equals("No") && (a == null || x.lastDate >= a.lastDate)) {
					a = x;
				}
			}
		} else {
			a = st.attempts.get(paperId);
		}
		if (a == null || !a.customerId.equals(customerId) || a.isFinish.equals("Yes")) {
			return env(201, "您没有保存过试题", "");
		}
		return env(200, "", obj("paperResultId", a.id, "paperResultType", a.paperResultType,
				"paperTime", String.valueOf(a.paperTime), "realTime", String.valueOf(a.realTime),
				"recordLocation", a.recordLocation, "paperResult", examItems(a)));
	}

	/** 保存答案；交卷时再判分、记错题 */
	Object save(JsonObject d, boolean submit) {
		Attempt a = st.attempts.get(s(d, "resultId"));
		if (a == null || !a.customerId.equals(s(d, "customerId", ""))) {
			return env(201, "试卷不存在", "");
		}
		if (a.isFinish.equals("Yes")) {
			return env(202, "试卷已交", "");
		}
		Map<String, String> answers = new HashMap<>();
		JsonElement list = d.get("answers");
		if (list != null && list.isJsonArray()) {
			for (JsonElement e : list.getAsJsonArray()) {
				answers.put(s(e.getAsJsonObject(), "resultsubId"), s(e.getAsJsonObject(), "answer", ""));
			}
		}
		for (Item item : a.items) {
			item.customerAnswer = answers.getOrDefault(item.id, "");
		}
		a.realTime = n(d, "realTime", 0);
		a.recordLocation = n(d, "recordLocation", 0);
		a.lastDate = System.currentTimeMillis();
		if (!submit) {
			return env(200, "保存成功", "");
		}
		// 倒计时试卷传来的是剩余时间
		boolean countdown = a.paperResultType.equals("RealPaper") || a.paperResultType.equals("PayPaper");
		a.timeUsed = countdown ? a.paperTime - a.realTime : a.realTime;
		Map<Integer, String> wrong = st.wrongBookOf(a.customerId);
		for (Item item : a.items) {
			Question q = st.question(item.questionId);
			item.result = grade(q, item.customerAnswer);
			if (item.result.equals("Right")) {
				a.rightNum++;
				a.score += item.score;
			} else if (item.result.equals("Error")) {
				wrong.put(q.id, item.customerAnswer);
			}
		}
		a.endDate = a.lastDate;
		a.isFinish = "Yes";
		return env(200, "交卷成功", obj("resultId", a.id, "paperResultType", a.paperResultType));
	}

	/** 选择题比较排序后的选项字母，其余比较文字 */
	private static String grade(Question q, String answer) {
		if (answer.isEmpty()) {
			return "Unfinished";
		}
		boolean right = q.options.isEmpty() ? answer.trim().equals(q.answer.trim())
				: sorted(answer).equals(sorted(q.answer));
		return right ? "Right" : "Error";
	}

	private static String sorted(String s) {
		char[] c = s.trim().toCharArray();
		Arrays.sort(c);
		return new String(c);
	}

	Object mark(JsonObject d) {
		Question q = st.question(n(d, "examQuestionId", 0));
		if (q == null) {
			return env(201, "试题不存在", "");
		}
		Set<Integer> favourites = st.favouritesOf(s(d, "customerId", ""));
		if ("1".equals(s(d, "mark"))) {
			favourites.add(q.id);
			return env(200, "收藏成功", "");
		}
		favourites.remove(q.id);
		return env(200, "取消收藏成功", "");
	}

	Object correct(JsonObject d) {
		Correction c = new Correction();
		c.customerId = s(d, "customerId", "");
		c.examQuestionId = String.valueOf(s(d, "examQuestionId"));
		c.correctionType = s(d, "correctionType");
		c.mark = s(d, "mark", "");
		c.createdAt = System.currentTimeMillis();
		st.corrections.add(c);
		return env(200, "提交成功", "");
	}

	// ---- 成绩与解析 ----

	Object result(JsonObject d) {
		Attempt a = st.attempts.get(s(d, "resultId"));
		if (a == null || !a.customerId.equals(s(d, "customerId", ""))) {
			return env(201, "没有找到成绩", "");
		}
		Map<String, int[]> counts = new LinkedHashMap<>();
		for (Item item : a.items) {
			int[] c = counts.computeIfAbsent(st.question(item.questionId).knowledge, k -> new int[2]);
			c[0] += item.result.equals("Right") ? 1 : 0;
			c[1]++;
		}
		List<Object> knowledges = new ArrayList<>();
		counts.forEach((k, c) -> knowledges.add(obj("knowledge", k, "rightNum", c[0], "totalNum", c[1])));
		Map<String, Object> paper = obj("id", a.id, "paperId", a.paperId, "chapterId", a.chapterId,
				"customerId", a.customerId, "startDate", String.valueOf(a.startDate),
				"endDate", String.valueOf(a.endDate), "lastDate", String.valueOf(a.lastDate),
				"isFinish", a.isFinish, "paperResultType", a.paperResultType, "score", String.valueOf(a.score),
				"paperScore", String.valueOf(a.paperScore), "passScore", String.valueOf(a.passScore),
				"paperTime", String.valueOf(a.paperTime), "realTime", String.valueOf(a.timeUsed),
				"totalNum", String.valueOf(a.items.size()), "rightNum", String.valueOf(a.rightNum));
		return env(200, "", obj("paper", paper, "knowledges", knowledges));
	}

	Object analysisOfAttempt(JsonObject d) {
		Attempt a = st.attempts.get(s(d, "resultId"));
		List<Object> list = new ArrayList<>();
		if (a == null || !a.customerId.equals(s(d, "customerId", ""))) {
			return obj("c", 201, "m", "没有找到试卷", "privateEdu", "", "data", list);
		}
		Set<Integer> favourites = st.favouritesOf(a.customerId);
		for (Item item : a.items) {
			Question q = st.question(item.questionId);
			list.add(analysisItem(item.id, q, item.customerAnswer, item.result,
					favourites.contains(q.id) ? "1" : "-1", list.size() + 1, a.items.size()));
		}
		return obj("c", 200, "m", "", "privateEdu", "", "data", list);
	}

	/** type 5 错题本、type 6 收藏，按章或节 */
	Object analysisOfBook(JsonObject d) {
		String customerId = s(d, "customerId", ""), chapterId = s(d, "chapterId"), sectionId = s(d, "sectionId");
		boolean wrongBook = "5".equals(s(d, "type"));
		Map<Integer, String> wrong = st.wrongBookOf(customerId);
		Set<Integer> favourites = st.favouritesOf(customerId);
		List<Question> qs = new ArrayList<>();
		for (int id : wrongBook ? wrong.keySet() : favourites) {
			Question q = st.question(id);
			if (q.subjectId.equals(s(d, "subjectId"))
					&& (sectionId != null ? sectionId.equals(q.sectionId) : q.chapterId.equals(chapterId))) {
				qs.add(q);
			}
		}
		List<Object> list = new ArrayList<>();
		for (Question q : qs) {
			String answer = "", result = "Unfinished";
			if (wrongBook) {
				answer = wrong.get(q.id);
				result = "Error";
			} else {
				for (Item item : st.gradedItems(customerId)) {
					if (item.questionId == q.id) {
						answer = item.customerAnswer;
						result = item.result;
					}
				}
			}
			list.add(analysisItem(String.valueOf(q.id), q, answer, result,
					favourites.contains(q.id) ? "1" : "-1", list.size() + 1, qs.size()));
		}
		return obj("c", 200, "m", "", "privateEdu", "", "data", list);
	}

	private Map<String, Object> analysisItem(String id, Question q, String customerAnswer, String result,
			String markId, int pageNo, int total) {
		List<Object> vos = new ArrayList<>();
		for (int i = 0; i < q.options.size(); i++) {
			vos.add(obj("examQuestionOptionName", String.valueOf((char) ('A' + i)),
					"examQuestionOptionTitle", q.options.get(i), "optionImgUrl", ""));
		}
		return obj("id", id, "examQuestionId", String.valueOf(q.id), "examQuestionType", q.examQuestionType,
				"materialType", q.materialType, "material", q.material, "examQuestionTitle", q.examQuestionTitle,
				"imgUrl", "", "vos", vos, "answer", q.answer, "customerAnswer", customerAnswer, "result", result,
				"analysis", q.analysis, "analysisImg", "", "knowledge", q.knowledge,
				"errorRate", String.valueOf(st.errorRate(q.id)), "markId", markId,
				"pageNo", String.valueOf(pageNo), "parentId", "", "total", String.valueOf(total));
	}

	Object removeWrong(JsonObject d) {
		Map<Integer, String> wrong = st.wrongBookOf(s(d, "customerId", ""));
		int id = n(d, "examQuestionId", 0);
		if (!wrong.containsKey(id)) {
			return env(201, "该题不在错题本中", "");
		}
		wrong.remove(id);
		return env(200, "移除成功", "");
	}

	/** 错题本或收藏按 章→节 分组计数，只含有题的节点 */
	Object book(JsonObject d, boolean wrongBook) {
		String customerId = s(d, "customerId", "");
		Collection<Integer> ids = wrongBook ? st.wrongBookOf(customerId).keySet() : st.favouritesOf(customerId);
		List<Question> qs = new ArrayList<>();
		for (int id : ids) {
			Question q = st.question(id);
			if (q.subjectId.equals(s(d, "subjectId"))) {
				qs.add(q);
			}
		}
		return env(200, "", obj(wrongBook ? "chapterList" : "marklist", bookTree("0", qs)));
	}

	private List<Object> bookTree(String pid, List<Question> qs) {
		List<Object> list = new ArrayList<>();
		for (Chapter c : st.chapters) {
			long size = qs.stream().filter(q -> inNode(q, c)).count();
			if (c.pId.equals(pid) && size > 0) {
				List<Object> children = bookTree(c.id, qs);
				list.add(obj("chapterId", c.id, "pid", c.pId, "chapterName", c.chapterName,
						"size", String.valueOf(size), "bool", c.bool, "isLeaf", children.isEmpty() ? "Yes" : "No",
						"subExamQuestions", children));
			}
		}
		return list;
	}

	// ---- 做题记录与统计 ----

	Object history(JsonObject d) {
		String customerId = s(d, "customerId", "");
		List<Attempt> mine = new ArrayList<>();
		for (Attempt a : st.attempts.values()) {
			if (a.customerId.equals(customerId) && a.subjectId.equals(s(d, "subjectId"))) {
				mine.add(0, a);
			}
		}
		int from = Math.max(0, (n(d, "page", 1) - 1) * PAGE_SIZE);
		List<Object> rows = new ArrayList<>();
		for (Attempt a : mine.subList(Math.min(from, mine.size()), Math.min(from + PAGE_SIZE, mine.size()))) {
			long answered = a.items.stream().filter(i -> !i.customerAnswer.isEmpty()).count();
			rows.add(obj("paperId", a.id, "paperTitle", a.paperTitle, "paperResultType", a.paperResultType,
					"isFinish", a.isFinish, "startDate", String.valueOf(a.startDate),
					"finishExamTotal", String.valueOf(answered), "totalNum", String.valueOf(a.items.size()),
					"realTime", String.valueOf(a.realTime), "paperTime", String.valueOf(a.paperTime),
					"score", String.valueOf(a.score), "customerId", a.customerId, "subjectId", a.subjectId));
		}
		return env(200, "", obj("pageSize", String.valueOf(PAGE_SIZE), "doHistory", rows));
	}

	Object statistics(JsonObject d) {
		// 0 章节练习+智能组卷，1 历年真题，2 付费题库；[做题数, 答对数]
		int[][] c = new int[3][2];
		for (Attempt a : st.attempts.values()) {
			if (a.customerId.equals(s(d, "customerId", "")) && a.subjectId.equals(s(d, "subjectId"))
					&& a.isFinish.equals("Yes")) {
				int k = a.paperResultType.equals("RealPaper") ? 1 : a.paperResultType.equals("PayPaper") ? 2 : 0;
				for (Item item : a.items) {
					if (!item.result.equals("Unfinished")) {
						c[k][0]++;
						c[k][1] += item.result.equals("Right") ? 1 : 0;
					}
				}
			}
		}
		Map<String, Object> data = obj("total", String.valueOf(c[0][0] + c[1][0] + c[2][0]));
		String[] names = { "noRealNoPay", "Real", "Pay" };
		for (int k = 0; k < 3; k++) {
			data.put(names[k] + "Num", String.valueOf(c[k][0]));
			data.put(names[k] + "NumRight", String.valueOf(c[k][1]));
			data.put(names[k] + "NumRightRate", String.valueOf(c[k][0] == 0 ? 0 : c[k][1] * 100 / c[k][0]));
		}
		return env(200, "", data);
	}

	// ---- 支付 ----

	Object productInfo(JsonObject d) {
		Product p = st.product(s(d, "privateeduId"));
		if (p == null) {
			return env(201, "产品不存在", "");
		}
		return env(200, "", obj("id", p.id, "name", p.name, "mark", p.mark, "serviceDay", p.serviceDay,
				"payMoney", p.payMoney, "originalMoney", p.originalMoney, "eduServiceType", p.eduServiceType));
	}

	/** 生成待支付订单和交给支付SDK的 payInfo */
	Object productOrder(JsonObject d) {
		Product p = st.product(s(d, "goodsId"));
		if (p == null) {
			return env(201, "产品不存在", "");
		}
		Order o = new Order();
		o.outTradeNo = String.valueOf(st.nextOrder++);
		o.customerId = s(d, "customerId", "");
		o.goodsId = p.id;
		o.goodsType = s(d, "goodsType");
		o.payType = s(d, "payType", "");
		o.createSource = s(d, "createSource");
		o.amount = p.payMoney;
		o.createdAt = System.currentTimeMillis();
		if (o.payType.equals("Alipay")) {
			String order = "partner=\"2088000000000000\"&seller_id=\"pay@exam-portal.example\"&out_trade_no=\""
					+ o.outTradeNo + "\"&subject=\"" + p.name + "\"&body=\"" + p.name + "\"&total_fee=\"" + p.payMoney
					+ "\"&notify_url=\"" + BASE + "pay/notify.do\"&service=\"mobile.securitypay.pay\""
					+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
			o.payInfo = order + "&sign=\"" + md5(order) + "\"&sign_type=\"MD5\"";
		} else if (o.payType.equals("WeiXin")) {
			// 值里不能有 '=' 或 '&'：客户端按它们切分
			String order = "appId=wxexamportal0001&partnerId=1300000001&prepayId=wx" + o.outTradeNo
					+ "&packageValue=SignWXPay&nonceStr=" + md5(o.outTradeNo + System.nanoTime()).substring(0, 16)
					+ "&timeStamp=" + o.createdAt / 1000;
			o.payInfo = order + "&sign=" + md5(order).toUpperCase();
		} else {
			return env(202, "不支持的支付方式", "");
		}
		st.orders.add(o);
		return env(200, "", obj("payInfo", o.payInfo, "outTradeNo", o.outTradeNo));
	}

	/** 把该用户最近一张待支付订单标为已付，开通到 now+serviceDay */
	Object paySuccess(JsonObject d) {
		String customerId = s(d, "customerId", ""), payType = s(d, "createSource");
		Order o = null;
		for (Order x : st.orders) {
			if (x.customerId.equals(customerId) && x.status.equals("pending")
					&& (payType == null || payType.equals(x.payType))) {
				o = x;
			}
		}
		if (o == null) {
			return env(201, "没有待支付的订单", "");
		}
		o.status = "paid";
		o.paidAt = System.currentTimeMillis();
		o.paySuccessInfo = s(d, "paySuccessInfo");
		Product p = st.product(o.goodsId);
		Map<String, Long> owned = st.entitlements.computeIfAbsent(customerId, k -> new HashMap<>());
		long from = Math.max(o.paidAt, owned.getOrDefault(p.id, 0L));
		owned.put(p.id, from + p.serviceDay * 24L * 3600 * 1000);
		return env(200, "支付成功", "");
	}

	Object checkVersion(JsonObject d) {
		int version = n(d, "version", 0);
		String url = BASE + "apk/" + st.version.apkName + ".apk";
		if (version < st.version.minVersionCode) {
			return obj("c", 202, "m", "有重大更改必须更新", "url", url);
		}
		if (version < st.version.versionCode) {
			return obj("c", 201, "m", "发现新版本", "url", url);
		}
		return obj("c", 200, "m", "当前为最新版本", "url", "");
	}

	// ---- 意见反馈（表单，无签名） ----

	Object feedback(String method, Map<String, String> form) {
		if (method.equals("GET")) {
			List<Object> list = new ArrayList<>();
			for (Feedback f : st.feedback) {
				if (Objects.equals(f.uid, form.get("uid"))) {
					list.add(0, obj("id", f.id, "msg", f.msg, "reply", f.reply, "time", f.time,
							"img1", f.img1, "img2", f.img2, "img3", f.img3));
				}
			}
			return list;
		}
		String msg = form.getOrDefault("msg", "").trim();
		if (msg.isEmpty()) {
			return env(201, "内容不能为空", "");
		}
		Feedback f = new Feedback();
		f.id = String.valueOf(st.nextFeedback++);
		f.uid = form.get("uid");
		f.pid = form.get("pid");
		f.msg = msg;
		f.deviceinfo = form.get("deviceinfo");
		f.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		st.feedback.add(f);
		return env(200, "提交成功", "");
	}

	// ---- 工具 ----

	static Map<String, Object> env(int c, String m, Object data) {
		return obj("c", c, "m", m, "data", data);
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	/** 参数值；缺少、null、"null"、"" 都返回 null */
	static String s(JsonObject d, String key) {
		JsonElement e = d.get(key);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		String v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
		return v.isEmpty() || v.equals("null") ? null : v;
	}

	static String s(JsonObject d, String key, String def) {
		String v = s(d, key);
		return v == null ? def : v;
	}

	static int n(JsonObject d, String key, int def) {
		try {
			return (int) Double.parseDouble(s(d, key, String.valueOf(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static String md5(String text) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, b));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
