package in.fennevex.Config;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the app's server. Replies are handed to the callbacks on the main
 * thread, since they touch views.
 */
public class ApiClient {

    /** The server's address; a test or another run points it elsewhere before the first call. */
    public static String BASE_URL = "https://care-app.example/api/";

    private static Retrofit retrofit;

    public static Retrofit getApiClient() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
