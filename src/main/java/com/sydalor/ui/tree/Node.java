/*
 * One tree row built by TreeListViewAdapter, which sets the package-private parent, children and
 * expand fields; treeId and treePid link nodes, while id and pId keep the server's chapter ids. A
 * node is a leaf only when it has no children, and visible only while every ancestor is expanded,
 * which the adapter uses to choose the rows shown.
 */
package com.sydalor.ui.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的一个节点，由 TreeListViewAdapter 按实体类上的注解字段生成
 */
public class Node {
	/** 树内编号，用来挂接父子 (TreeNodeId / TreeNodePid) */
	int treeId;
	int treePid;
	/** 服务端的章节 id (TreeNodeLeafId / TreeNodeRootId) */
	private String id;
	private String pId;
	private String name;
	private String bool;
	private int examTotal;
	private int doExamTotal;
	boolean expand;
	Node parent;
	List<Node> children = new ArrayList<Node>();

	Node(int treeId, int treePid, String id, String pId, String name, String bool, int examTotal, int doExamTotal) {
		this.treeId = treeId;
		this.treePid = treePid;
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.bool = bool;
		this.examTotal = examTotal;
		this.doExamTotal = doExamTotal;
	}

	public String getId() {
		return id;
	}

	public String getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	/**
	 * "Yes" 为章，其余为节
	 */
	public String getBool() {
		return bool;
	}

	public int getExamTotal() {
		return examTotal;
	}

	public int getDoExamTotal() {
		return doExamTotal;
	}

	/**
	 * 错题/收藏的题数，放在 TreeNodeExamTotal 字段里
	 */
	public int getSize() {
		return examTotal;
	}

	public Node getParent() {
		return parent;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public boolean isLastChildNode(Node child) {
		// Compared by identity, so the argument must be the same object; a childless node returns
		// false.
		return !children.isEmpty() && children.get(children.size() - 1) == child;
	}

	/**
	 * 图标编号：0 根收缩，1 子节点展开，2 子叶（最后一个子叶的下线由适配器隐藏），3 根叶，4 子节点收缩，5 根展开
	 */
	public int getIcon() {
		if (isLeaf()) {
			// For example, an expanded root with children gives 5, a collapsed non-root with
			// children gives 4, and a childless node under a parent gives 2.
			return parent == null ? 3 : 2;
		}
		if (parent == null) {
			return expand ? 5 : 0;
		}
		return expand ? 1 : 4;
	}

	/**
	 * 所有祖先都展开时才显示
	 */
	boolean isVisible() {
		return parent == null || (parent.expand && parent.isVisible());
	}
}
