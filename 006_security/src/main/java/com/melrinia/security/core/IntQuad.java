/*
 * Holds four mutable int values, each starting at zero and read or replaced on its own; nothing
 * here links them or checks their range.
 */
package com.melrinia.security.core;

final class IntQuad {

    private int first;

    private int second;

    private int third;

    private int fourth;

    public final int getFirst() {
        return first;
    }

    public final void setFirst(final int valFirst) {
        first = valFirst;
    }

    public final int getSecond() {
        return second;
    }

    public final void setSecond(final int valSecond) {
        second = valSecond;
    }

    public final int getThird() {
        return third;
    }

    public final void setThird(final int valThird) {
        third = valThird;
    }

    public final int getFourth() {
        return fourth;
    }

    public final void setFourth(final int valFourth) {
        fourth = valFourth;
    }
}
