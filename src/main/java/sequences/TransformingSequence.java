/*
 * Lazily maps each element of a source sequence through a function. Nothing runs until iteration
 * starts. Each iterator call opens a new iterator on the source, and the transformer runs once per
 * next call and never in hasNext.
 */
package sequences;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;

public final class TransformingSequence<T, R> implements Sequence<R> {

    private final Sequence<T> source;
    private final Function1<T, R> transformer;

    public TransformingSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer) {
        Intrinsics.f(sequence, "sequence");
        Intrinsics.f(transformer, "transformer");
        this.source = (Sequence<T>)sequence;
        this.transformer = (Function1<T, R>)transformer;
    }

    public static final Sequence getSource(TransformingSequence transformingSequence) {
        return transformingSequence.source;
    }

    public static final Function1 getTransformer(TransformingSequence transformingSequence) {
        return transformingSequence.transformer;
    }

    @Override
    public Iterator<R> iterator() {

        final class MapIterator implements Iterator<R>, KMappedMarker {

            private final Iterator<T> iterator;
            MapIterator() {
                this.iterator = getSource(TransformingSequence.this).iterator();
            }
            @Override
            public boolean hasNext() {
                // Delegates directly to the source, so checking for more elements never invokes
                // the transformer.
                return this.iterator.hasNext();
            }

            @Override
            public R next() {
                // Pulls one source element and applies the transformer to it; an exhausted source
                // throws from its own next before the transformer runs.
                return (R) getTransformer(TransformingSequence.this).invoke(this.iterator.next());
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
        return new MapIterator();
    }
}
