// Stand-in for the app's own server, which can't be had: the in-memory state of StandInServer,
// seeded from seed.json on the classpath.
package com.sydalor.server;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.gson.Gson;

public class Store {

	public static class Category {
		public String id, name;
		public boolean usesCity;
	}

	public static class City {
		public String id, name;
	}

	public static class Subject {
		public String subjectId, subjectName, cityId;
		/** 解锁整个科目的产品，null 为免费 */
		public String productId;
	}

	public static class Chapter {
		public String id, pId, subjectId, chapterName, bool;
	}

	public static class Question {
		public int id, difficulty;
		public String subjectId, chapterId, sectionId, examQuestionType, examQuestionTitle;
		public String material = "", materialType = "", answer, analysis, knowledge = "";
		public List<String> options = new ArrayList<>();
	}

	public static class PaperQuestion {
		public int id, score;
	}

	public static class Paper {
		public int id, paperTime, paperScore, passScore;
		public String subjectId, kind, paperTitle, productId;
		public List<PaperQuestion> questions = new ArrayList<>();
	}

	public static class Product {
		public String id, name, mark, payMoney, originalMoney, eduServiceType;
		public int serviceDay;
	}

	public static class Version {
		public int versionCode, minVersionCode;
		public String apkName;
	}

	public static class User {
		public String customerId, userName, password, categoryId = "1", cityId = "";
		public String mobile = "", email = "", qq = "";
	}

	/** 一次做题（paperResultId） */
	public static class Attempt {
		public String id, customerId, subjectId, paperResultType, paperId = "", chapterId = "", sectionId = "";
		public String terms = "", paperTitle, isFinish = "No";
		public long startDate, lastDate, endDate;
		public int paperTime, realTime, timeUsed, recordLocation, rightNum, score, paperScore, passScore;
		public List<Item> items = new ArrayList<>();
	}

	/** 试卷中的一道题（resultsubId） */
	public static class Item {
		public String id, customerAnswer = "", result = "Unfinished";
		public int questionId, score;
	}

	public static class Order {
		public String outTradeNo, customerId, goodsId, goodsType, payType, createSource, amount, payInfo;
		public String status = "pending", paySuccessInfo;
		public long createdAt, paidAt;
	}

	public static class Correction {
		public String customerId, examQuestionId, correctionType, mark;
		public long createdAt;
	}

	public static class Feedback {
		public String id, uid, pid, msg, deviceinfo, time, reply, img1, img2, img3;
	}

	// seed data
	public Category category;
	public List<City> cities;
	public List<Subject> subjects;
	public List<Chapter> chapters;
	public List<Question> questions;
	public List<Paper> papers;
	public List<Product> products;
	public Version version;
	public List<User> users;

	// state
	public final Map<String, String> smsCodes = new HashMap<>();
	public final Map<String, Attempt> attempts = new LinkedHashMap<>();
	public final Map<String, Set<Integer>> favourites = new HashMap<>();
	/** 错题本：customerId → (题目id → 最近一次错误答案) */
	public final Map<String, Map<Integer, String>> wrongBook = new HashMap<>();
	public final List<Order> orders = new ArrayList<>();
	/** customerId → (产品id → 到期时间 ms) */
	public final Map<String, Map<String, Long>> entitlements = new HashMap<>();
	public final List<Correction> corrections = new ArrayList<>();
	public final List<Feedback> feedback = new ArrayList<>();
	int nextCustomer = 10001, nextAttempt = 5001, nextItem = 90001, nextOrder = 20160001, nextFeedback = 1;

	static Store load() {
		Store s = new Gson().fromJson(new InputStreamReader(
				Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8), Store.class);
		for (User u : s.users) {
			s.nextCustomer = Math.max(s.nextCustomer, Integer.parseInt(u.customerId) + 1);
		}
		return s;
	}

	public User user(String customerId) {
		return users.stream().filter(u -> u.customerId.equals(customerId)).findFirst().orElse(null);
	}

	/** 按用户名、手机或邮箱找用户 */
	public User userByName(String name) {
		return users.stream().filter(u -> name != null
				&& (name.equals(u.userName) || name.equals(u.mobile) || name.equals(u.email))).findFirst().orElse(null);
	}

	public Subject subject(String id) {
		return subjects.stream().filter(s -> s.subjectId.equals(id)).findFirst().orElse(null);
	}

	public Question question(int id) {
		return questions.stream().filter(q -> q.id == id).findFirst().orElse(null);
	}

	public Paper paper(String id, String kind) {
		return papers.stream().filter(p -> String.valueOf(p.id).equals(id) && p.kind.equals(kind))
				.findFirst().orElse(null);
	}

	public Product product(String id) {
		return products.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
	}

	public List<Question> questionsOf(String subjectId) {
		return questions.stream().filter(q -> q.subjectId.equals(subjectId)).collect(Collectors.toList());
	}

	public boolean entitled(String customerId, String productId) {
		Long until = entitlements.getOrDefault(customerId, new HashMap<>()).get(productId);
		return until != null && until > System.currentTimeMillis();
	}

	public Set<Integer> favouritesOf(String customerId) {
		return favourites.computeIfAbsent(customerId, k -> new LinkedHashSet<>());
	}

	public Map<Integer, String> wrongBookOf(String customerId) {
		return wrongBook.computeIfAbsent(customerId, k -> new LinkedHashMap<>());
	}

	/** 已交卷且作答了的题目，按交卷顺序 */
	public List<Item> gradedItems(String customerId) {
		List<Item> list = new ArrayList<>();
		for (Attempt a : attempts.values()) {
			if ((customerId == null || a.customerId.equals(customerId)) && a.isFinish.equals("Yes")) {
				for (Item i : a.items) {
					if (!i.result.equals("Unfinished")) {
						list.add(i);
					}
				}
			}
		}
		return list;
	}

	/** 全体用户的平均错误率（百分数） */
	public int errorRate(int questionId) {
		int done = 0, wrong = 0;
		for (Item i : gradedItems(null)) {
			if (i.questionId == questionId) {
				done++;
				if (i.result.equals("Error")) {
					wrong++;
				}
			}
		}
		return done == 0 ? 0 : wrong * 100 / done;
	}

	/** 该用户做过的题目id */
	public Set<Integer> doneQuestions(String customerId) {
		Set<Integer> set = new LinkedHashSet<>();
		for (Item i : gradedItems(customerId)) {
			set.add(i.questionId);
		}
		return set;
	}
}
