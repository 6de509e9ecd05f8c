/*
 * Lazily skips a fixed number of leading elements from a source sequence. The constructor rejects
 * negative counts, and drop folds a further skip into a single wrapper over the same source when
 * the sum still fits in an int. Each iterator call opens a fresh iterator on the source, which
 * throws away the leading elements only when it is first queried.
 */
package sequences;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;

public final class DropSequence<T> implements Sequence<T>, DroppableSequence<T> {
    private final Sequence<T> source;
    private final int count;

    public DropSequence(Sequence<? extends T> sequence, int count) {
        Intrinsics.f(sequence, "sequence");
        this.source = (Sequence<T>)sequence;
        this.count = count;
        if (count >= 0) {
            return;
        }
        throw new IllegalArgumentException(("count must be non-negative, but was " + count + '.').toString());
    }

    public static final int getCount(DropSequence dropSequence) {
        return dropSequence.count;
    }

    public static final Sequence getSource(DropSequence dropSequence) {
        return dropSequence.source;
    }


    @Override
    public Sequence<T> drop(int n) {
        // E.g. count 3 then drop(2) gives one sequence over the same source with count 5; with
        // count Integer.MAX_VALUE and n 1 the sum wraps negative, so this sequence is itself
        // dropped from again.
        int newCount = count + n;
        // If the combined count overflows, wrap this sequence instead of merging the counts
        return newCount < 0 ? new DropSequence<T>(this, n) : new DropSequence<T>(source, newCount);
    }

    @Override
    public Iterator<T> iterator() {

        final class DropIterator implements Iterator<T>, KMappedMarker  {

            private final Iterator<T> iterator;
            private int remaining;

            DropIterator(DropSequence<T> dropSequence) {
                this.iterator = getSource(dropSequence).iterator();
                this.remaining = getCount(dropSequence);
            }

            /**
             * Discards up to remaining elements; once remaining hits zero the loop does nothing,
             * and a source shorter than the count just ends the loop early so hasNext reports
             * false.
             */
            private final void skip() {
                while (this.remaining > 0 && this.iterator.hasNext()) {
                    this.iterator.next();
                    this.remaining -= 1;
                }
            }

            @Override
            public boolean hasNext() {
                skip();
                return this.iterator.hasNext();
            }

            @Override
            public T next() {
                skip();
                return this.iterator.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }

        }


        return new DropIterator(this);
    }
}
