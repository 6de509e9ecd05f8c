/*
 * Log source contract: lines are pushed to a handler that can be cancelled.
 */
package com.norvivo.icxdatamodel.logger;

public interface Reader {
    void read(UpdateHandler updateHandler, String logLevel);
    interface UpdateHandler {
        void update(String log);

        boolean isCancelled();
    }
}
