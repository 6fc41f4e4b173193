package com.belroria.blue.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A tree of search conditions joined by AND and OR. A leaf holds one condition; an inner node
 * joins its left and right subtrees. Iterating walks the leaves from left to right.
 */
public class ConditionsTreeNode implements Parcelable, Iterable<ConditionsTreeNode> {

    public enum Operator {
        AND,
        OR,
        CONDITION
    }

    public ConditionsTreeNode left;
    public ConditionsTreeNode right;
    public ConditionsTreeNode parent;
    public Operator value;
    public SearchSpecification.SearchCondition condition;

    public ConditionsTreeNode(SearchSpecification.SearchCondition condition) {
        this.value = Operator.CONDITION;
        this.condition = condition;
    }

    public ConditionsTreeNode(ConditionsTreeNode parent, Operator op) {
        this.parent = parent;
        this.value = op;
    }

    /** Replaces this node with (this AND condition) and returns the new parent. */
    public ConditionsTreeNode and(SearchSpecification.SearchCondition condition) {
        return join(new ConditionsTreeNode(condition), Operator.AND);
    }

    /** Replaces this node with (this OR condition) and returns the new parent. */
    public ConditionsTreeNode or(SearchSpecification.SearchCondition condition) {
        return join(new ConditionsTreeNode(condition), Operator.OR);
    }

    private ConditionsTreeNode join(ConditionsTreeNode node, Operator op) {
        ConditionsTreeNode joined = new ConditionsTreeNode(parent, op);
        if (parent != null) {
            if (parent.left == this) {
                parent.left = joined;
            } else {
                parent.right = joined;
            }
        }
        joined.left = this;
        joined.right = node;
        this.parent = joined;
        node.parent = joined;
        return joined;
    }

    /** The top of the tree this node is in. */
    public ConditionsTreeNode getRoot() {
        ConditionsTreeNode node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        return node;
    }

    public List<ConditionsTreeNode> getLeafSet() {
        List<ConditionsTreeNode> leaves = new ArrayList<>();
        collectLeaves(this, leaves);
        return leaves;
    }

    private static void collectLeaves(ConditionsTreeNode node, List<ConditionsTreeNode> leaves) {
        if (node == null) {
            return;
        }
        if (node.value == Operator.CONDITION) {
            leaves.add(node);
            return;
        }
        collectLeaves(node.left, leaves);
        collectLeaves(node.right, leaves);
    }

    @Override
    public Iterator<ConditionsTreeNode> iterator() {
        return getLeafSet().iterator();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value.ordinal());
        dest.writeParcelable(condition, flags);
        dest.writeParcelable(left, flags);
        dest.writeParcelable(right, flags);
    }

    public ConditionsTreeNode(Parcel in) {
        value = Operator.values()[in.readInt()];
        condition = in.readParcelable(ConditionsTreeNode.class.getClassLoader());
        left = in.readParcelable(ConditionsTreeNode.class.getClassLoader());
        right = in.readParcelable(ConditionsTreeNode.class.getClassLoader());
        if (left != null) {
            left.parent = this;
        }
        if (right != null) {
            right.parent = this;
        }
    }

    public static final Parcelable.Creator<ConditionsTreeNode> CREATOR = new Parcelable.Creator<ConditionsTreeNode>() {
        @Override
        public ConditionsTreeNode createFromParcel(Parcel in) {
            return new ConditionsTreeNode(in);
        }

        @Override
        public ConditionsTreeNode[] newArray(int size) {
            return new ConditionsTreeNode[size];
        }
    };
}
