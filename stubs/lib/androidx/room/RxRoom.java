// Stands in for androidx.room.RxRoom of androidx.room:room-rxjava2, which no registry here serves.
package androidx.room;

import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * Unlike Room's RxRoom, lacks createFlowable and createObservable.
 */
public class RxRoom {
    /**
     * A Single that runs the query when subscribed: it emits the callable's result, or its
     * exception (EmptyResultSetException for an empty result) as the error.
     */
    public static <T> Single<T> createSingle(final Callable<T> callable) {
        return Single.fromCallable(callable);
    }
}
