/*
 * Pairs two values of possibly different types in one object whose references never change; tuple2
 * infers both type arguments.
 */
package kr.cysavik.photoping.android.util;

/**
 * Small immutable value pairs.
 */
public class Tuples {

    public static <A, B> Tuple2<A, B> tuple2(A t1, B t2) {
        return new Tuple2<A, B>(t1, t2);
    }

    public static class Tuple2<A, B> {
        private final A t1;
        private final B t2;

        public Tuple2(A t1, B t2) {
            this.t1 = t1;
            this.t2 = t2;
        }

        public A getT1() {
            return t1;
        }

        public B getT2() {
            return t2;
        }

        @Override
        public String toString() {
            // String concatenation prints null parts as null: tuple2(1, null) gives (1, null).
            return "(" + t1 + ", " + t2 + ")";
        }
    }
}
