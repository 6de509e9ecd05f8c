package app.appblock;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;

import com.norvivo.icxdatamodel.DataModelExtractor;
import com.norvivo.icxdatamodel.ProjectionOverlayService;

import okhttp3.WebSocket;

/**
 * The screen-projection session that ProjectionActivity asks the user's consent for: the web
 * socket the stream goes out on and the looper thread the session runs on.
 */
public class ScreenProjector {

    private static WebSocket webSocket;
    private static HandlerThread looperThread;

    public static WebSocket getWebSocket() {
        return webSocket;
    }

    /**
     * Closes the stream socket (1000, normal closure) and ends the session's looper thread.
     */
    public static void disconnectSocket() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
        if (looperThread != null) {
            looperThread.quitSafely();
            looperThread = null;
        }
    }

    /**
     * Shows the projection overlay with its foreground notification once the user has consented.
     */
    public static void onProjectionPermissionGranted(Intent data) {
        Context context = DataModelExtractor.getContext();
        context.startForegroundService(new Intent(context, ProjectionOverlayService.class));
    }

    public static void startLooperThread() {
        if (looperThread == null) {
            looperThread = new HandlerThread("ScreenProjector");
            looperThread.start();
        }
    }
}
