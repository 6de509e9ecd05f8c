/*
 * Static entry points that forward each call unchanged to the matching SequenceOps method, so
 * callers get map, drop, join, list and iterable conversions from one class.
 */
package sequences;

import kotlin.jvm.functions.Function1;

import java.util.List;

public final class SequencesKt extends SequenceOps{

    public static <T> Iterable<T> asIterable(Sequence<? extends T> sequence) {
        return SequenceOps.asIterable(sequence);
    }

    public static <T> Sequence<T> drop(Sequence<? extends T> sequence, int n) {
        return SequenceOps.drop(sequence,n);
    }


    /**
     * Every argument, mask and handler included, is passed through untouched; how they are read is
     * decided by SequenceOps.
     */
    public static String joinToString(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object handler) {
        return SequenceOps.joinToString(sequence,separator,prefix,postfix,limit,truncated,transform,mask,handler);
    }

    public static <T, R> Sequence<R> map(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        return SequenceOps.map(sequence,transform);
    }

    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        return SequenceOps.toList(sequence);
    }
}
