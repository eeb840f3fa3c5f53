/*
 * Tree node that pairs one stack frame with a count and keeps a child list that is created only
 * when first needed.
 */
package com.aliyun.emas.apm.crash.lag;

import java.util.ArrayList;

public final class StackNode {
    public int count;
    public final StackTraceElement stackTraceElement;
    public ArrayList<StackNode> children;

    public StackNode(int count, StackTraceElement stackTraceElement) {
        this.count = count;
        this.stackTraceElement = stackTraceElement;
    }

    public final int getCount() {
        return this.count;
    }

    public final StackTraceElement getStackTraceElement() {
        return this.stackTraceElement;
    }

    /**
     * The amount is added as given, so a negative value lowers the count.
     */
    public final void addCount(int amount) {
        this.count += amount;
    }

    public final void addChild(StackNode node) {
        if (this.children == null) {
            this.children = new ArrayList<>();
        }

        this.children.add(node);
    }

    /**
     * Returns null for a node that never had a child added, so callers must check for null before
     * iterating.
     */
    public final ArrayList<StackNode> getChildren() {
        return this.children;
    }
}
