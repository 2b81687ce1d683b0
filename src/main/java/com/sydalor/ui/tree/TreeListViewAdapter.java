/*
 * Turns a list of annotated entities into a collapsible tree shown in a ListView. The constructor
 * reads each entity's annotated fields into a Node, links nodes by tree ids, orders them depth
 * first with initial expansion by level and keeps the expanded subset as the rows; it also takes
 * over the list's item clicks. Clicking a row with children flips its expand flag and rebuilds the
 * rows, and subclasses only draw a row in getConvertView.
 */
package com.sydalor.ui.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形列表适配器：按注解把实体类转成节点，点击有子节点的行展开或收缩
 *
 * @param <T> 带 TreeNode* 注解的实体类
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
	protected LayoutInflater mInflater;
	/** 全部节点，深度优先排好 */
	private List<Node> mAllNodes;
	/** 当前显示的节点 */
	private List<Node> mVisibleNodes;
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * This replaces the list view's item click listener, so callers react to clicks through
	 * setOnTreeNodeClickListener instead.
	 */
	public TreeListViewAdapter(final ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		mInflater = LayoutInflater.from(context);
		mAllNodes = sortNodes(convertNodes(datas), defaultExpandLevel);
		mVisibleNodes = filterVisibleNodes();
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头（如广告）排在节点前面
				position -= mTree.getHeaderViewsCount();
				// Clicks on header or footer rows fall outside the node range and are ignored.
				if (position < 0 || position >= mVisibleNodes.size()) {
					return;
				}
				Node node = mVisibleNodes.get(position);
				// Leaves don't toggle, but the listener is called for every node, with header rows
				// already subtracted from the position.
				if (!node.isLeaf()) {
					node.expand = !node.expand;
					mVisibleNodes = filterVisibleNodes();
					notifyDataSetChanged();
				}
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	/**
	 * 读取实体类（含父类）带注解的字段生成节点，再按树内编号挂接父子
	 */
	private List<Node> convertNodes(List<T> datas) throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		Map<Integer, Node> nodeMap = new HashMap<Integer, Node>();
		for (T t : datas) {
			int treeId = 0, treePid = 0, examTotal = 0, doExamTotal = 0;
			String id = null, pId = null, name = null, bool = null;
			// The walk climbs the superclass chain because entity fields can sit in a base class,
			// as in RecognitionTreeData, while getDeclaredFields sees one class only.
			for (Class<?> c = t.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					f.setAccessible(true);
					// A field counts only for the first matching annotation in this chain and
					// unannotated fields are skipped; a missing annotation leaves ints at 0 and
					// strings null.
					if (f.isAnnotationPresent(TreeNodeId.class)) treeId = f.getInt(t);
					else if (f.isAnnotationPresent(TreeNodePid.class)) treePid = f.getInt(t);
					else if (f.isAnnotationPresent(TreeNodeLabel.class)) name = (String) f.get(t);
					else if (f.isAnnotationPresent(TreeNodeExamTotal.class)) examTotal = f.getInt(t);
					else if (f.isAnnotationPresent(TreeNodedoExamTotal.class)) doExamTotal = f.getInt(t);
					else if (f.isAnnotationPresent(TreeNodeLeafId.class)) id = (String) f.get(t);
					else if (f.isAnnotationPresent(TreeNodeRootId.class)) pId = (String) f.get(t);
					else if (f.isAnnotationPresent(TreeNodeBool.class)) bool = (String) f.get(t);
				}
			}
			Node node = new Node(treeId, treePid, id, pId, name, bool, examTotal, doExamTotal);
			nodes.add(node);
			// With duplicate treeIds the later node replaces the earlier one in the map, so
			// children attach to the later node.
			nodeMap.put(treeId, node);
		}
		for (Node node : nodes) {
			Node parent = nodeMap.get(node.treePid);
			// A treePid that matches no node makes the node a root, for example treePid 0 when no
			// node has treeId 0.
			if (parent != null) {
				node.parent = parent;
				parent.children.add(node);
			}
		}
		return nodes;
	}

	/**
	 * 从根开始深度优先排序，层级小于 defaultExpandLevel 的节点默认展开
	 */
	private static List<Node> sortNodes(List<Node> nodes, int defaultExpandLevel) {
		List<Node> sorted = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.parent == null) {
				addNode(sorted, node, 0, defaultExpandLevel);
			}
		}
		return sorted;
	}

	private static void addNode(List<Node> sorted, Node node, int level, int defaultExpandLevel) {
		// With defaultExpandLevel 1, roots at level 0 start expanded and their children collapsed;
		// 0 starts everything collapsed.
		node.expand = level < defaultExpandLevel;
		sorted.add(node);
		for (Node child : node.children) {
			addNode(sorted, child, level + 1, defaultExpandLevel);
		}
	}

	private List<Node> filterVisibleNodes() {
		List<Node> visible = new ArrayList<Node>();
		for (Node node : mAllNodes) {
			// Filtering the depth-first list in order keeps each visible child directly after its
			// parent.
			if (node.isVisible()) {
				visible.add(node);
			}
		}
		return visible;
	}

	@Override
	public int getCount() {
		return mVisibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mVisibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getConvertView(mVisibleNodes.get(position), position, convertView, parent);
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
