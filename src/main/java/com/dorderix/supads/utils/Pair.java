/*
 * Holds two public, mutable values with value-based equality and hashing, so it can serve as a map
 * key while neither value changes.
 */
package com.dorderix.supads.utils;

public class Pair<A, B> {
    public A first;
    public B second;

    public Pair(A a, B b) {
        this.first = a;
        this.second = b;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    /**
     * Compares each side null-safely, treating two nulls as equal. The cast is unchecked, so only
     * the elements' own equals decides the result.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Pair)) return false;
        Pair<A, B> that = (Pair<A, B>)obj;
        return (this.first == that.first || (this.first != null && that.first != null && this.first.equals(that.first)))
            && (this.second == that.second || (this.second != null && that.second != null && this.second.equals(that.second)));
    }

    @Override
    public int hashCode() {
        int first = this.first != null ? this.first.hashCode() : 0;
        int second = this.second != null ? this.second.hashCode() : 0;
        return (first + second) * second + first;
    }
    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
